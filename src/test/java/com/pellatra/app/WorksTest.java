package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.stub.Backend;
import com.pellatra.stub.BridgeRoutes;
import com.pellatra.stub.WorksRoutes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Publishing, editing and categorising artworks, started from the first tab's page bridge. */
public class WorksTest extends AppTest {

	@Test
	public void publishesAnArtworkWithCameraAndAlbumPhotos() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		loggedInUser(tab);
		bridge(tab, () -> tab.goNativeControllerView(1, ""));
		// Screen 1 is started for a result with request code 220; the peeked intent is answered at
		// the end so the tab's result handling runs.
		assertEquals(220, shadowOf(tab).peekNextStartedActivityForResult().requestCode);
		// peekNextStartedActivity leaves the intent queued, so next(tab) can still take it.
		Intent request = shadowOf(tab).peekNextStartedActivity();
		PublishWorks publish = next(tab);
		tips(publish);

		publish.findViewById(R.id.title).performClick();
		idle();
		// Row index 1 of the category popup is 油画, which is stored below as category code "2".
		rows(popup()).getChildAt(1).performClick();
		assertEquals("油画", ((TextView) publish.findViewById(R.id.title)).getText().toString());
		((EditText) publish.findViewById(R.id.et_title)).setText("山水");
		((EditText) publish.findViewById(R.id.et_text)).setText("一幅小画");
		photo(publish, R.id.takePhoto, 0xFF3366AA);
		photo(publish, R.id.selectPhoto, 0xFFAA6633);
		// Two photos plus the trailing add tile give three tiles.
		assertEquals(3, tiles(publish).getChildCount());

		// Marks tile 1, the album photo, as the main picture; the loop below expects pic_type "1"
		// for it and "2" for the camera photo.
		File album = browse(publish, 1, R.id.btn_mainpic);
		publish.findViewById(R.id.caozuo).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		assertTrue(publish.isFinishing());
		assertEquals(1, WorksRoutes.works.size());
		Map<String, Object> w = WorksRoutes.works.get(1);
		assertEquals("山水", w.get("title"));
		assertEquals("一幅小画", w.get("des"));
		assertEquals("2", w.get("materialTypeParent"));
		List<Map<String, Object>> pics = WorksRoutes.pics(backend, (String) w.get("worksPic"));
		assertEquals(2, pics.size());
		for (Map<String, Object> p : pics) {
			assertNotNull(backend.getFile((String) p.get("pic_path")));
			assertEquals(album.getName().equals(p.get("pic_original_name")) ? "1" : "2", p.get("pic_type"));
		}
		// After a successful publish, the directory holding the album photo is left empty.
		assertEquals(0, album.getParentFile().list().length);
		shadowOf(tab).receiveResult(request, Activity.RESULT_OK, null);
	}

	@Test
	public void editsAnArtworksPhotosAndTexts() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		// The stored artwork has photos a (main) and b, so the editor shows three tiles with the
		// add tile.
		storedArtwork(loggedInUser(tab));
		bridge(tab, () -> tab.goNativeControllerView(2, "1"));
		EditPublishWorks edit = next(tab);
		assertEquals("山水", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
		assertEquals(3, tiles(edit).getChildCount());

		// Deleting tile 1 removes b, which leaves a and the add tile.
		browse(edit, 1, -1);
		assertEquals(2, tiles(edit).getChildCount());
		photo(edit, R.id.takePhoto, 0xFF7733CC);
		// The new camera photo sits at tile 1 once b is gone; making it main turns a back to
		// pic_type "2".
		File added = browse(edit, 1, R.id.btn_mainpic);
		((EditText) edit.findViewById(R.id.et_title)).setText("山水二");
		((EditText) edit.findViewById(R.id.et_text)).setText("改过的简介");
		edit.findViewById(R.id.caozuo).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Map<String, Object> w = WorksRoutes.works.get(1);
		assertEquals("山水二", w.get("title"));
		assertEquals("改过的简介", w.get("des"));
		List<Map<String, Object>> pics = WorksRoutes.pics(backend, (String) w.get("worksPic"));
		assertEquals(2, pics.size());
		// The kept photo a comes first, still on its stored path; the new photo follows as the
		// main one.
		assertEquals("/upload/a.jpg", pics.get(0).get("pic_path"));
		assertEquals("2", pics.get(0).get("pic_type"));
		assertEquals(added.getName(), pics.get(1).get("pic_original_name"));
		assertEquals("1", pics.get(1).get("pic_type"));
	}

	@Test
	public void editWithoutNewPhotosSendsTheDeletedOnes() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		storedArtwork(loggedInUser(tab));
		bridge(tab, () -> tab.goNativeControllerView(2, "1"));
		EditPublishWorks edit = next(tab);
		// Deletes a, the main photo, and adds nothing.
		browse(edit, 0, -1);
		edit.findViewById(R.id.caozuo).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		List<Map<String, Object>> pics = WorksRoutes.pics(backend, (String) WorksRoutes.works.get(1).get("worksPic"));
		assertEquals(1, pics.size());
		assertEquals("/upload/b.jpg", pics.get(0).get("pic_path"));
		// b, the only photo left, becomes the main one.
		assertEquals("1", pics.get(0).get("pic_type"));
		// The deleted photo's file is gone from the backend.
		assertNull(backend.getFile("/upload/a.jpg"));
	}

	@Test
	public void editKeepsTextsWithAmpersandsWhole() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		storedArtwork(loggedInUser(tab));
		bridge(tab, () -> tab.goNativeControllerView(2, "1"));
		EditPublishWorks edit = next(tab);
		((EditText) edit.findViewById(R.id.et_title)).setText("山水&花鸟");
		((EditText) edit.findViewById(R.id.et_text)).setText("油画+水彩 100%");
		edit.findViewById(R.id.caozuo).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Title and description must arrive unchanged even though they contain &, + and %.
		assertEquals("山水&花鸟", WorksRoutes.works.get(1).get("title"));
		assertEquals("油画+水彩 100%", WorksRoutes.works.get(1).get("des"));
	}

	@Test
	public void selectTypeFetchesCategoriesAndReturnsTheTappedOne() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		// An empty cached category list makes the screen fetch the categories.
		SystemParam.WORKS_TYPE_JSON = new JSONArray();
		bridge(tab, () -> tab.goNativeControllerView(27, ""));
		Intent request = shadowOf(tab).peekNextStartedActivity();
		// The bridge passes the calling tab's class name as classUrl.
		assertEquals(tab.getClass().getName(), request.getStringExtra("classUrl"));
		SelectTypeActivity select = next(tab);

		ViewGroup rows = select.findViewById(R.id.select_type_linear);
		assertEquals(5, rows.getChildCount());
		// The fetch fills the shared cache with the same five categories it shows.
		assertEquals(5, SystemParam.WORKS_TYPE_JSON.length());
		rows.getChildAt(2).performClick();

		// Tapping row 2 answers with result code 500, the category name 书法 and its code "3", then
		// finishes.
		assertEquals(500, shadowOf(select).getResultCode());
		assertEquals("书法", shadowOf(select).getResultIntent().getStringExtra("name"));
		assertEquals("3", shadowOf(select).getResultIntent().getStringExtra("code"));
		assertTrue(select.isFinishing());
	}

	/** An empty category list from the server is asked for once, not again and again. */
	@Test
	public void selectTypeAsksOnceForAnEmptyList() {
		WebHeaderBar tab = currentTab(startApp());
		SystemParam.WORKS_TYPE_JSON = new JSONArray();
		// Clearing the route's categories makes the server answer with an empty list.
		BridgeRoutes.ART_CATEGORIES.clear();
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Async tasks are captured instead of run, so the test can run them one at a time and
		// count how many get started.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		bridge(tab, () -> tab.goNativeControllerView(27, ""));
		SelectTypeActivity select = next(tab);
		// The loop runs at most ten tasks; a screen that kept asking again would leave tasks
		// queued and fail the next assertion.
		for (int i = 0; i < 10 && !tasks.isEmpty(); i++) {
			tasks.remove(0).run();
			idle();
		}
		assertTrue(tasks.isEmpty());
		// An empty answer shows no rows.
		assertEquals(0, ((ViewGroup) select.findViewById(R.id.select_type_linear)).getChildCount());
	}

	@Test
	public void publishChecksItsFieldsAndKeepsPhotosWhenTheUploadFails() throws Exception {
		WebHeaderBar tab = currentTab(startApp());
		loggedInUser(tab);
		bridge(tab, () -> tab.goNativeControllerView(1, ""));
		PublishWorks publish = next(tab);
		EditText des = publish.findViewById(R.id.et_text);
		des.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		// The 33 characters typed are cut to 30 by the description field.
		assertEquals(30, des.getText().length());

		// Submitting checks the category first, then the title, then at least one photo; each
		// alert appears in turn as the previous field is filled.
		assertAlert(publish, "请先选择分类");
		publish.findViewById(R.id.title).performClick();
		idle();
		rows(popup()).getChildAt(0).performClick();
		assertAlert(publish, "请先输入作品标题");
		((EditText) publish.findViewById(R.id.et_title)).setText("静物");
		assertAlert(publish, "请至少上传一张作品图");

		photo(publish, R.id.takePhoto, 0xFF22AA22);
		photo(publish, R.id.takePhoto, 0xFF2222AA);
		// The second camera photo becomes main, and then the first is deleted, which leaves one
		// photo and the add tile.
		File second = browse(publish, 1, R.id.btn_mainpic);
		browse(publish, 0, -1);
		assertEquals(2, tiles(publish).getChildCount());

		// A 10-byte upload limit makes the JPEG upload fail.
		backend.maxUploadBytes = 10;
		publish.findViewById(R.id.caozuo).performClick();
		idle();
		assertTrue(WorksRoutes.works.isEmpty());
		assertFalse(publish.isFinishing());
		// When the upload fails, nothing is stored, the screen stays open, and both the photo file
		// and its tile are kept.
		assertTrue(second.exists());
		assertEquals(2, tiles(publish).getChildCount());
	}

	/** Artwork 1 of user, category 2, stored photos a (main) and b on the image host. */
	private void storedArtwork(int user) {
		// The two images differ in size and colour so they can be told apart.
		backend.putFile("/upload/a.jpg", Backend.png(50, 40, 0x336699));
		backend.putFile("/upload/b.jpg", Backend.png(40, 50, 0x996633));
		Map<String, Object> w = new HashMap<String, Object>();
		w.put("id", 1);
		w.put("userId", user);
		w.put("title", "山水");
		w.put("des", "一幅小画");
		w.put("materialTypeParent", "2");
		// worksPic is the JSON text the routes keep; pic_type "1" marks a as the main photo.
		w.put("worksPic", "[{\"pic_path\":\"/upload/a.jpg\",\"pic_type\":\"1\",\"pic_original_name\":\"a.jpg\"},{\"pic_path\":\"/upload/b.jpg\",\"pic_type\":\"2\",\"pic_original_name\":\"b.jpg\"}]");
		WorksRoutes.works.put(1, w);
	}

	/** Taps the add tile, picks camera or album in the chooser and answers as that app would. */
	private void photo(Activity screen, int choice, int colour) throws Exception {
		ViewGroup tiles = tiles(screen);
		// The last tile is always the add tile, since photos come before it.
		tiles.getChildAt(tiles.getChildCount() - 1).performClick();
		popup().getContentView().findViewById(choice).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		Intent answer = null;
		File file;
		// For the camera, the app picks the output file and the answer carries no data; for the
		// album, the test makes a cache file and answers with its Uri.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			file = File.createTempFile("album", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
			answer = new Intent().setData(Uri.fromFile(file));
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 60 by 40 bitmap in one colour, saved as JPEG at quality 90, gives each photo its own
		// content.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(file.toPath(), jpeg.toByteArray());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
	}

	/** Taps tile index, then in the image browser the button (-1: delete and confirm); its photo. */
	private File browse(Activity screen, int index, int button) {
		tiles(screen).getChildAt(index).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		// The image browser is built from the very intent the screen started, so it sees the same
		// image_urls and index.
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, request).setup().get();
		if (button == -1) {
			pager.findViewById(R.id.btn_delete).performClick();
			// Deleting asks for confirmation, and okBtn on the latest alert confirms it.
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okBtn).performClick();
		} else {
			pager.findViewById(button).performClick();
		}
		// The browser's result code and intent are passed back as the screen's activity result.
		shadowOf(screen).receiveResult(request, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
		return new File(request.getStringArrayExtra("image_urls")[index].replace("file:///", ""));
	}

	private static void assertAlert(Activity screen, String message) {
		screen.findViewById(R.id.caozuo).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) alert.findViewById(R.id.alertMsg)).getText().toString());
		// Dismissing the alert clears it before the next step of the test.
		alert.dismiss();
	}

	private static ViewGroup tiles(Activity screen) {
		return screen.findViewById(R.id.layout_publish_imgs);
	}

	private static PopupWindow popup() {
		// This is the most recently shown popup anywhere in the app, so it must be read right
		// after the tap that opens it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static ViewGroup rows(PopupWindow popup) {
		// These are the category rows of the popup that the title button opens.
		return popup.getContentView().findViewById(R.id.view_type_layout);
	}
}
