package com.pellatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.stub.AuthRoutes;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/**
 * Personal and organisation verification (issue 9), opened from the "me" tab's page. Conscrypt
 * is off: the JDK's TLS, which the https call to the stand-in uses, fails under it.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AuthTest extends AppTest {
	private UserInfoActivity page;

	/** Logs in, opens the "me" tab and makes its page call the bridge; returns the screen. */
	private <T extends Activity> T open(int type, String data, int request) {
		TabMainActivity main = startApp();
		loggedInUser(main);
		main.findViewById(R.id.radio_button3).performClick();
		page = currentTab(main);
		bridge(page, () -> page.goNativeControllerView(type, data));
		IntentForResult started = shadowOf(page).peekNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		return next(page);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the picture tile in the layout, takes a photo and returns the bytes "taken". */
	private static byte[] takePhoto(HeaderBar screen, int layout) throws Exception {
		ViewGroup tile = (ViewGroup) ((ViewGroup) screen.findViewById(layout)).getChildAt(0);
		tile.getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(HeaderBar.REQUEST_CAMERA, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(jpeg.toByteArray());
		}
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return jpeg.toByteArray();
	}

	/** Submits and checks the screen ended with RESULT_OK; returns the one stored application. */
	private Map<String, String> submitted(Activity screen) {
		screen.findViewById(R.id.button_publish).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(1, AuthRoutes.AUTHS.size());
		return AuthRoutes.AUTHS.values().iterator().next();
	}

	private static String alerted() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alertMsg))
				.getText().toString();
	}

	private static void fillPerson(Activity a) {
		type(a, R.id.shopName_val, "山水画廊");
		type(a, R.id.name_val, "李白");
		type(a, R.id.mobile_v, "13912345678");
		type(a, R.id.idcard_val, "11010519491231002X");
	}

	@Test
	public void applyForPersonalVerification() throws Exception {
		PersonAuthInfoActivity screen = open(12, "", 210);
		fillPerson(screen);
		byte[] photo = takePhoto(screen, R.id.idcard_pic1_imgs);
		Map<String, String> auth = submitted(screen);
		assertEquals("3", auth.get("type"));
		assertEquals("山水画廊", auth.get("shopName"));
		assertEquals("李白", auth.get("connectName"));
		assertEquals("13912345678", auth.get("connectMobile"));
		assertEquals("11010519491231002X", auth.get("idcard"));
		assertArrayEquals(photo, backend.getFile(auth.get("idcardPic1")));
	}

	@Test
	public void personalChecksAlertAndPostNothing() throws Exception {
		PersonAuthInfoActivity screen = open(12, "", 210);
		fillPerson(screen);
		type(screen, R.id.mobile_v, "12912345678");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("手机号格式错误", alerted());
		type(screen, R.id.mobile_v, "13912345678");
		type(screen, R.id.idcard_val, "1101051949123100");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("身份证号格式错误", alerted());
		type(screen, R.id.idcard_val, "110105491231002");
		screen.findViewById(R.id.button_publish).performClick();
		assertEquals("必须上传证件照", alerted());
		idle();
		assertFalse(screen.isFinishing());
		assertTrue(AuthRoutes.AUTHS.isEmpty());
	}

}
