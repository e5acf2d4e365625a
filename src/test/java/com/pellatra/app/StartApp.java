package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app's launcher under Robolectric with the backend stand-in
 * running; saves a picture of the first screen as target/start.png. Then a start after the first
 * stored the advert shows it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		TabMainActivity main = startApp();
		assertEquals(View.GONE, main.findViewById(R.id.adLayout).getVisibility());
		View root = layout(main);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void storedAdvertShowsAndItsLayerGoesAtFiveSeconds() throws Exception {
		TabMainActivity main = startAgainWithStoredAdvert();
		View layer = main.findViewById(R.id.adLayout);
		assertEquals(View.VISIBLE, layer.getVisibility());
		assertEquals(64, ((BitmapDrawable) main.findViewById(R.id.adview).getBackground()).getBitmap().getWidth());
		for (int s = 4; s > 0; s--) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("跳过" + s + "s", ((Button) main.findViewById(R.id.adbutton)).getText().toString());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, layer.getVisibility());
	}
}
