/*
 * Exercises the auction publishing screens reached from the auction tab through the page bridge:
 * bridge type 9 opens the special-auction screen, 10 the poster screen, 8 the levy lot screen and
 * 11 the chat-group lot screen. Helpers fill fields, return page-picked values through
 * callBackData, and take "camera" photos by writing a JPEG to the output Uri of the camera intent.
 * Each test then checks what the backend stored in AuctionRoutes and its uploaded files, the
 * requests it logged, or the alert and toast of a refusal. Login is set before the tab opens;
 * leaving it out drives the server refusals.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatra.stub.AuctionRoutes;
import com.pellatra.stub.Backend;

import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The auction screens, opened from the auction tab through the page bridge. */
public class AuctionTest extends AppTest {

	/**
	 * URL of a template picture; the first test serves a 60 x 40 PNG at its path and expects the
	 * URL itself stored as picUpload1.
	 */
	private static final String TEMPLATE = "http://img.galleryhub.example/template/small.png";

	/** The auction tab's page opens a screen through the bridge, as a logged-in user. */
	private <T extends Activity> T open(int type, String data, boolean login) {
		TabMainActivity main = startApp();
		if (login) {
			// The login must be stored before the tab page opens the screen, because the tests
			// that leave it out expect the publish to be refused.
			loggedInUser(main);
		}
		// radio_button4 selects the auction tab; currentTab builds its page, and AppTest's open
		// calls the bridge and builds the screen it started.
		main.findViewById(R.id.radio_button4).performClick();
		return open(currentTab(main), type, data);
	}

	/** Taps target, takes a photo in the popup and answers as the camera app would. */
	private void photo(Activity screen, View target, int colour) throws Exception {
		// The tap opens a popup, and its takePhoto entry starts the camera intent for the screen.
		target.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen chooses where the photo goes; the test writes a 40 x 30 JPEG of the given
		// colour there itself.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(colour);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The result carries an empty intent, so the screen has to read the photo from the Uri it
		// chose, not from the result data.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
	}

	/** The add tile of a photo grid (the last tile's image). */
	private static View addTile(Activity screen) {
		// The last child of the grid is taken as the add tile, and its first child is the view
		// that receives the tap.
		ViewGroup grid = (ViewGroup) screen.findViewById(R.id.layout_publish_imgs);
		return ((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0);
	}

	/** Taps row, which opens a page, and lets the page answer through callBackData. */
	private void pick(Activity screen, int row, String answer) {
		screen.findViewById(row).performClick();
		// peek leaves the intent queued so that next() can still take it and build the page.
		Intent page = shadowOf(screen).peekNextStartedActivity();
		NewWebView web = next(screen);
		// The page answers in the form value#label; for example "7#7天" makes the time field show
		// 7.
		bridge(web, () -> web.callBackData(answer));
		// The page's result code and intent are delivered back to the screen as the answer to the
		// intent it started.
		shadowOf(screen).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Width of the picture an image view shows (the placeholder is 96 wide). */
	private static int shownWidth(Activity screen, int id) {
		// Reads the bitmap width, so 60 or 30 shows that the stored picture loaded rather than the
		// placeholder.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	private static String alertText() {
		return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.alertMsg));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * A successful publish finishes the screen with RESULT_OK.
	 */
	private static void assertSaved(Activity screen) {
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void publishesAnAuctionSpecialFromTemplatesAndCamera() throws Exception {
		// Serves the template picture so the screen can load it after it is picked.
		backend.putFile("/template/small.png", Backend.png(60, 40, 0x3366CC));
		// The data part before # is stored as goodsRelates ("3,5"). An empty part after # makes a
		// new special, while "#4" in the edit tests loads special 4.
		AuctionActivity screen = open(9, "3,5#", true);
		type(screen, R.id.et_title, "春季专场");
		pick(screen, R.id.layout_auction_time, "7#7天");
		assertEquals("7", text(screen, R.id.text_auction_time));
		pick(screen, R.id.layout_template_1, TEMPLATE + "#小图");
		assertEquals(60, shownWidth(screen, R.id.image_pic_1));
		photo(screen, screen.findViewById(R.id.image_pic_2), 0xFFCC6633);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		// The new special is stored under id 1, with auctionDay as the number 7 taken from the
		// picked value.
		Map<String, Object> a = AuctionRoutes.auctions.get(1);
		assertEquals("春季专场", a.get("name"));
		assertEquals(7, a.get("auctionDay"));
		assertEquals("3,5", a.get("goodsRelates"));
		assertEquals(TEMPLATE, a.get("picUpload1"));
		// The camera photo was uploaded, and picUpload2 is a path the backend holds a file for.
		assertNotNull(backend.getFile((String) a.get("picUpload2")));
	}

	/** Special 4, 旧专场 of 3 days, with a 30 px wide first picture and a 60 px wide second one. */
	private Map<String, Object> storedSpecial() {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", 4);
		a.put("name", "旧专场");
		a.put("auctionDay", 3);
		// Widths of 30 and 60 let the edit tests tell which stored picture each slot shows.
		a.put("picUpload1", backend.storeUpload(Backend.png(30, 30, 0x00AA00)));
		a.put("picUpload2", backend.storeUpload(Backend.png(60, 30, 0xAA0000)));
		AuctionRoutes.auctions.put(4, a);
		return a;
	}

	@Test
	public void editsAStoredAuctionSpecial() {
		Map<String, Object> a = storedSpecial();

		// "#4" loads special 4, so the title, days and both pictures come back filled in.
		AuctionActivity screen = open(9, "3,5#4", true);
		assertEquals("旧专场", text(screen, R.id.et_title));
		assertEquals("3", text(screen, R.id.text_auction_time));
		assertEquals(30, shownWidth(screen, R.id.image_pic_1));
		assertEquals(60, shownWidth(screen, R.id.image_pic_2));
		type(screen, R.id.et_title, "新专场");
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		// Saving an edit replaces special 4 in place: still one entry, with the unchanged second
		// picture keeping its path.
		assertEquals(1, AuctionRoutes.auctions.size());
		assertEquals("新专场", AuctionRoutes.auctions.get(4).get("name"));
		assertEquals(a.get("picUpload2"), AuctionRoutes.auctions.get(4).get("picUpload2"));
	}

	/** New photos for both pictures of a stored special: one save, with both new pictures. */
	@Test
	public void editingWithTwoNewPhotosSavesOnce() throws Exception {
		Map<String, Object> a = storedSpecial();

		AuctionActivity screen = open(9, "3,5#4", true);
		photo(screen, screen.findViewById(R.id.image_pic_1), 0xFF2255AA);
		photo(screen, screen.findViewById(R.id.image_pic_2), 0xFFAA5522);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		// Two new photos still give exactly one doInsert request, and picUpload1 gets a new path.
		assertEquals(1, backend.requests.stream().filter(r -> r.contains("/auction/doInsert")).count());
		assertTrue(!a.get("picUpload1").equals(AuctionRoutes.auctions.get(4).get("picUpload1")));
	}

	@Test
	public void addsAPosterWithTwoUploadedPictures() throws Exception {
		BannerTemplateActivity screen = openPoster(true);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		// Posters are kept in order, so the first publish is at index 0; samllImg is the field
		// name as the app sends it.
		Map<String, Object> poster = AuctionRoutes.banners.get(0);
		assertEquals("新春海报", poster.get("title"));
		assertNotNull(backend.getFile((String) poster.get("samllImg")));
		assertNotNull(backend.getFile((String) poster.get("bigImg")));
	}

	/** The poster screen with its title and both pictures filled in. */
	private BannerTemplateActivity openPoster(boolean loggedIn) throws Exception {
		BannerTemplateActivity screen = open(10, "", loggedIn);
		type(screen, R.id.et_title, "新春海报");
		photo(screen, screen.findViewById(R.id.image_pic_1), 0xFF2255AA);
		photo(screen, screen.findViewById(R.id.image_pic_2), 0xFFAA5522);
		return screen;
	}

	/** A poster refused once (not logged in) and published again is added once. */
	@Test
	public void aPosterPublishedAgainAfterARefusalIsAddedOnce() throws Exception {
		// Without a login the first publish is refused with a toast, and the screen stays open for
		// the retry.
		BannerTemplateActivity screen = openPoster(false);
		screen.findViewById(R.id.button_publish).performClick();
		idle();
		assertEquals("添加失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		loggedInUser(screen);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		// After logging in, the second publish adds only one poster, so the refused attempt stored
		// nothing.
		assertEquals(1, AuctionRoutes.banners.size());
	}

	@Test
	public void entersALotForALevy() throws Exception {
		PublishAuctionLevyActivity screen = open(8, "", true);
		// caozuo opens the levy help page, whose address is passed in the SourceUrl extra.
		screen.findViewById(R.id.caozuo).performClick();
		assertEquals("http://app.auction.example/helpCenter/auction_levy_help.htm",
				shadowOf(screen).getNextStartedActivity().getStringExtra("SourceUrl"));
		type(screen, R.id.ppname_val, "青花瓷瓶");
		type(screen, R.id.size_val, "30x20cm");
		// The & in the remarks must reach the backend unchanged.
		type(screen, R.id.et_text, "清代 & 完好");
		photo(screen, addTile(screen), 0xFF55AA22);
		photo(screen, addTile(screen), 0xFF2255AA);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		assertSaved(screen);
		Map<String, Object> levy = AuctionRoutes.levies.get(1);
		assertEquals("青花瓷瓶", levy.get("name"));
		assertEquals("30x20cm", levy.get("size"));
		assertEquals("清代 & 完好", levy.get("remarks"));
		// pics holds both upload paths in one string; splitting on "/upload/" gives 3 pieces for 2
		// occurrences, hence length - 1 = 2.
		assertEquals(2, ((String) levy.get("pics")).split("/upload/").length - 1);
	}

	@Test
	public void addsALotToAChatAuctionGroup() throws Exception {
		// The bridge data "12" becomes the lot's groupId; on this screen caozuo publishes instead
		// of button_publish.
		PublishChatAuctionActivity screen = open(11, "12", true);
		type(screen, R.id.ppname_val, "紫砂壶");
		photo(screen, addTile(screen), 0xFF884422);
		screen.findViewById(R.id.caozuo).performClick();
		idle();

		assertSaved(screen);
		Map<String, Object> lot = AuctionRoutes.chatLots.get(0);
		assertEquals("12", lot.get("groupId"));
		assertEquals("紫砂壶", lot.get("name"));
		assertTrue(((String) lot.get("pic")).contains("/upload/"));
	}

	@Test
	public void incompleteFormsAreRefusedBeforeAnythingIsSent() throws Exception {
		// "3#" leaves no auction time picked, so publishing alerts on the missing time.
		AuctionActivity auction = open(9, "3#", true);
		type(auction, R.id.et_title, "专场");
		auction.findViewById(R.id.button_publish).performClick();
		assertEquals("竞拍时长不能为空", alertText());

		BannerTemplateActivity banner = open(10, "", true);
		// The title has 16 characters, one more than the 15 allowed.
		type(banner, R.id.et_title, "一二三四五六七八九十一二三四五六");
		banner.findViewById(R.id.button_publish).performClick();
		assertEquals("名称不能为空，且不得超过15个字", alertText());

		PublishAuctionLevyActivity levy = open(8, "", true);
		type(levy, R.id.ppname_val, "拍品");
		levy.findViewById(R.id.button_publish).performClick();
		// A levy lot with no photo alerts before anything is sent.
		assertEquals("请插入图片", alertText());
		// None of the three refusals sent a POST doInsert, so the checks run before any request.
		assertTrue(backend.requests.stream().noneMatch(r -> r.startsWith("POST") && r.contains("doInsert")));
	}

	@Test
	public void photoGridsStopAtTheirLimits() throws Exception {
		PublishAuctionLevyActivity levy = open(8, "", true);
		for (int i = 0; i < 6; i++) {
			// 0xFF000000 | i * 0x202020 gives six distinct greys, from black at i = 0 to
			// 0xFFA0A0A0 at i = 5.
			photo(levy, addTile(levy), 0xFF000000 | (i * 0x202020));
		}
		ViewGroup grid = (ViewGroup) levy.findViewById(R.id.layout_publish_imgs);
		// After six photos the levy grid holds six tiles, and the last one has two children.
		assertEquals(6, grid.getChildCount());
		assertEquals(2, ((ViewGroup) grid.getChildAt(5)).getChildCount());

		PublishChatAuctionActivity chat = open(11, "12", true);
		photo(chat, addTile(chat), 0xFF112233);
		photo(chat, addTile(chat), 0xFF332211);
		grid = (ViewGroup) chat.findViewById(R.id.layout_publish_imgs);
		// The chat-group grid holds two tiles after two photos, and the last one has two children.
		assertEquals(2, grid.getChildCount());
		assertEquals(2, ((ViewGroup) grid.getChildAt(1)).getChildCount());
	}

	@Test
	public void aRefusedPublishKeepsTheScreenOpen() throws Exception {
		// Without a login the levy publish is refused.
		PublishAuctionLevyActivity screen = open(8, "", false);
		type(screen, R.id.ppname_val, "拍品");
		photo(screen, addTile(screen), 0xFF4488CC);
		screen.findViewById(R.id.button_publish).performClick();
		idle();

		// The refusal shows a toast, keeps the screen open and stores no levy.
		assertEquals("拍品录入失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(!screen.isFinishing());
		assertTrue(AuctionRoutes.levies.isEmpty());
	}
}
