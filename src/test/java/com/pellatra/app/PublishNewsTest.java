/*
 * Checks publishing from screens opened through the page bridge: scene photos for an info item,
 * which then show in the news screen's photo grid, and a topic for an art circle. It also checks
 * the tips page reached from the icon of a PellaTraEditText. Photos come from takePhoto(), which
 * answers the camera intent with a JPEG, and publish() fills in the text and sends it. Last, icon
 * taps on the field are checked with events whose screen x and local x differ.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.view.PellaTraEditText;
import com.pellatra.stub.NewsRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Map;

/** Publishing scene photos, art circle topics and the publishing tips. */
public class PublishNewsTest extends AppTest {

	/**
	 * Set by open(), so a later bridge call in the same test, as in the scene photo test, goes
	 * through the same page.
	 */
	private WebHeaderBar page;

	private <T extends Activity> T open(final int type, final String data) {
		page = currentTab(startApp());
		loggedInUser(page);
		return open(page, type, data);
	}

	/** Taps the add tile, then "take photo"; the camera writes a small JPEG where asked. */
	private static void takePhoto(Activity screen) throws Exception {
		ViewGroup imgs = (ViewGroup) screen.findViewById(R.id.layout_publish_imgs);
		((ViewGroup) imgs.getChildAt(imgs.getChildCount() - 1)).getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.takePhoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// The camera is expected to write to the EXTRA_OUTPUT path, so a 40 by 30 JPEG is written
		// there before the result comes back.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private static void publish(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_text)).setText(text);
		screen.findViewById(R.id.button_publish).performClick();
		idle();
	}

	@Test
	public void scenePhotosPublishedShowInTheGrid() throws Exception {
		// Data 7 is passed on as the informationId of the published photos.
		PublishScenePhotosActivity s = open(21, "7");
		takePhoto(s);
		takePhoto(s);
		publish(s, "开幕现场");
		assertTrue(s.isFinishing());
		assertEquals(7, NewsRoutes.scenePhotos.get(0).get("informationId"));

		// Tab 3 of the news screen is the scene photo grid. Both photos of the one post appear,
		// and the first carries the post's text as its remark.
		InformationActivity info = open(page, 19, "");
		info.getTabHost().setCurrentTab(3);
		InfoSiteActivity site = currentTab(info);
		GridView grid = (GridView) site.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("开幕现场", shadowOf(site).getNextStartedActivity().getStringArrayExtra("image_remarks")[0]);
	}

	@Test
	public void artTopicPostedWithItsPhoto() throws Exception {
		// Data c9 becomes the post's circleId; the images field is JSON holding the uploaded
		// paths.
		PublishArtTopicActivity t = open(22, "c9");
		takePhoto(t);
		publish(t, "好画");
		assertTrue(t.isFinishing());
		Map<String, String> post = NewsRoutes.discusses.get(0);
		assertEquals("c9", post.get("circleId"));
		assertEquals("好画", post.get("title"));
		assertTrue(post.get("images").contains("\"pic_path\":\"/upload/"));
	}

	@Test
	public void skillIconOpensTipsAndButtonClosesThem() {
		WebHeaderBar page = currentTab(startApp());
		PellaTraEditText title = new PellaTraEditText(page);
		Drawable icon = new ColorDrawable(0xff3399cc);
		icon.setBounds(0, 0, 40, 40);
		// A 40 px icon sits on the right of a field laid out 400 px wide, so x 380 falls on it.
		title.setCompoundDrawables(null, null, icon, null);
		// After publishSkill, an up event on the right icon opens PublishSkillActivity.
		title.publishSkill();
		title.layout(0, 0, 400, 60);
		title.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 380, 30, 0));
		PublishSkillActivity tips = next(page);
		tips.findViewById(android.R.id.button1).performClick();
		assertTrue(tips.isFinishing());
	}

	@Test
	public void iconTapsCountInTheFieldInADialogAwayFromTheScreenEdge() {
		PellaTraEditText field = new PellaTraEditText(Robolectric.buildActivity(Activity.class).setup().get());
		Drawable icon = new ColorDrawable(0xff3399cc);
		icon.setBounds(0, 0, 40, 40);
		field.setCompoundDrawables(icon, null, icon, null);
		field.rightClear();
		View[] left = new View[1];
		field.setDrawableLeftListener(v -> left[0] = v);
		field.setText("山水");
		field.layout(0, 0, 400, 60);
		// the dialog holding the field starts 300 px from the screen's left edge
		field.onTouchEvent(tapAt(200, 300));
		assertEquals("山水", field.getText().toString());
		field.onTouchEvent(tapAt(10, 300));
		assertEquals(field, left[0]);
		field.onTouchEvent(tapAt(390, 300));
		assertEquals("", field.getText().toString());
	}

	/** An up event at x in the field, which lies offset px right of the screen's edge. */
	private static MotionEvent tapAt(float x, float offset) {
		// Both the raw x and the local x start at x plus offset. offsetLocation then moves only
		// the local x back to x, so the raw x stays offset px to the right.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + offset, 30, 0);
		up.offsetLocation(-offset, 0);
		return up;
	}
}
