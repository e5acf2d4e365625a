/*
 * Publishes and edits auction lots and shop goods, and turns a levy into a lot. Each screen is
 * opened the way its tab page would, through goNativeControllerView with a type and data; fields
 * are then filled, photos taken and publish tapped. Results are read from the backend:
 * GoodsRoutes.goods holds each stored record as a string map, and backend.getFile confirms each
 * uploaded photo is kept. The guest flag decides whether open() logs in. Tests that set it log in
 * mid-way, to check that a refused publish can be retried without a second record or duplicate
 * photos.
 */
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
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.stub.AuctionRoutes;
import com.pellatra.stub.Backend;
import com.pellatra.stub.GoodsRoutes;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods: publish and edit auction lots and shop goods, turn a levy into a lot; started from their tabs. */
public class GoodsTest extends AppTest {
	/**
	 * When true, open() skips logging in, so the first publish is refused. It must be set before
	 * open() is called.
	 */
	private boolean guest;

	@Test
	public void publishLotFromAuctionTab() throws Exception {
		// The main photo goes to main_imgs and two detail photos to layout_publish_imgs. The
		// record must keep the cover out of detailPics and hold exactly two stored detail photos.
		PublishGoodsActivity p = openLot();
		tips(p);
		photo(p, R.id.main_imgs);
		photo(p, R.id.layout_publish_imgs);
		photo(p, R.id.layout_publish_imgs);
		fillLot(p, "100", "500");
		click(p, R.id.have_invoice);
		click(p, R.id.do_tt);
		chip(p, 1);
		click(p, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		// The values trace back to the steps above. Category offer 1 gives "002", guarantee offer
		// 1 gives "500", and the invoice and join taps give bill and isJoin "1". Return-policy
		// chip 1 gives returnsType "2".
		Map<String, String> g = onlyGoods();
		assertEquals("auction", g.get("kind"));
		assertEquals("青花瓷瓶", g.get("name"));
		assertEquals("002", g.get("category"));
		assertEquals("100", g.get("priceStart"));
		assertEquals("10", g.get("priceRange"));
		assertEquals("500", g.get("priceGuarantee"));
		assertEquals("500", g.get("maxPrice"));
		assertEquals("1", g.get("bill"));
		assertEquals("1", g.get("isJoin"));
		assertEquals("2", g.get("returnsType"));
		assertNotNull(backend.getFile(g.get("mainPic")));
		assertFalse(g.get("detailPics").contains(g.get("mainPic")));
		assertStoredPhotos(g.get("detailPics"), 2);
	}

	@Test
	public void publishShopGoodsFromMallTab() throws Exception {
		// Without an invoice tap, bill stays "0". With no chip tapped, returnsType defaults to
		// "1"; the certificate tap sets certificate "1".
		PublishDemandActivity p = openDemand();
		tips(p);
		photo(p, R.id.main_imgs);
		photo(p, R.id.layout_publish_imgs);
		fillDemand(p, "88.5", "13912345678");
		text(p, R.id.freight_val, "12");
		click(p, R.id.have_certificate);
		click(p, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Map<String, String> g = onlyGoods();
		assertEquals("demand", g.get("kind"));
		assertEquals("002", g.get("category"));
		assertEquals("88.5", g.get("price"));
		assertEquals("13912345678", g.get("mobile"));
		assertEquals("3", g.get("stock"));
		assertEquals("12", g.get("freight"));
		assertEquals("1", g.get("certificate"));
		assertEquals("0", g.get("bill"));
		assertEquals("1", g.get("returnsType"));
		assertNotNull(backend.getFile(g.get("mainPic")));
		assertStoredPhotos(g.get("detailPics"), 1);
	}

	/** Shop goods refused to a guest are published once, with their photo once, after logging in. */
	@Test
	public void demandPublishedAgainAfterRefusal() throws Exception {
		guest = true;
		PublishDemandActivity p = openDemand();
		photo(p, R.id.main_imgs);
		photo(p, R.id.layout_publish_imgs);
		fillDemand(p, "88", "");
		click(p, R.id.button_publish);
		// The first attempt is refused by the backend, not by a field check. Logging in on the
		// same screen and tapping again must post the goods with their single detail photo once.
		assertEquals("商品发布失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		new SharedPreferencesUtils(p).setLoginedState(user());
		click(p, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertStoredPhotos(onlyGoods().get("detailPics"), 1);
	}

	/** Shop goods: a freight over nine digits, left for another field, stays a freight charged. */
	@Test
	public void demandLongFreightLeftKeepsFreight() {
		PublishDemandActivity p = openDemand();
		// Focus is moved by requestFocus so the freight field's focus handling runs on leaving it.
		// The free-freight label then keeps the transparent1 colour, meaning the ten-digit value
		// still counts as charged freight.
		p.findViewById(R.id.freight_val).requestFocus();
		text(p, R.id.freight_val, "9999999999");
		p.findViewById(R.id.stock_val).requestFocus();
		assertEquals(p.getResources().getColor(R.color.transparent1),
				((TextView) p.findViewById(R.id.free_freight)).getCurrentTextColor());
	}

	@Test
	public void editLotFromAuctionTab() throws Exception {
		// The seeded record's des is "<p>清代青花</p>", and the screen shows the text without the
		// tags. The three tiles show both stored photos were fetched.
		String cover = backend.storeUpload(Backend.png(40, 30, 0x884422));
		String detail = backend.storeUpload(Backend.png(40, 30, 0x228844));
		int id = seed("auction", cover, detail, "1");
		EditPublishGoods e = open(R.id.radio_button4, 4, String.valueOf(id));
		assertEquals("清代青花", text(e, R.id.et_text));
		assertEquals("100", text(e, R.id.price_start_val));
		assertEquals("书画", text(e, R.id.type_val));
		ViewGroup tiles = (ViewGroup) e.findViewById(R.id.layout_publish_imgs);
		assertEquals(3, tiles.getChildCount()); // cover, detail, add: both photos downloaded

		((ViewGroup) tiles.getChildAt(1)).getChildAt(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.okBtn).performClick();
		text(e, R.id.price_start_val, "200");
		click(e, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Map<String, String> g = onlyGoods();
		assertEquals("200", g.get("priceStart"));
		assertEquals(cover, g.get("mainPic"));
		assertEquals("[]", g.get("detailPics"));
		assertNull(backend.getFile(detail));
	}

	/** A lot that can no longer be auctioned opens read-only. */
	@Test
	public void lotNotAuctionableIsReadOnly() throws Exception {
		// Seeded with isCanAuction "0", the edit screen opens titled for viewing, with no publish
		// button.
		int id = seed("auction", backend.storeUpload(Backend.png(40, 30, 0x884422)), null, "0");
		EditPublishGoods e = open(R.id.radio_button4, 4, String.valueOf(id));
		assertEquals("查看拍品", text(e, R.id.title));
		assertEquals(View.GONE, e.findViewById(R.id.button_publish).getVisibility());
	}

	@Test
	public void editShopGoodsFromMallTab() throws Exception {
		String cover = backend.storeUpload(Backend.png(40, 30, 0x884422));
		String detail = backend.storeUpload(Backend.png(40, 30, 0x228844));
		int id = seed("demand", cover, detail, "1");
		// Type 6 opens shop-goods editing. Each area has two children here: the stored photo plus
		// one more tile.
		EditPublishDemand e = open(R.id.radio_button1, 6, String.valueOf(id));
		assertEquals("88.5", text(e, R.id.price_val));
		assertEquals("3", text(e, R.id.stock_val));
		assertEquals(2, ((ViewGroup) ((ViewGroup) e.findViewById(R.id.main_imgs)).getChildAt(0)).getChildCount());
		assertEquals(2, ((ViewGroup) e.findViewById(R.id.layout_publish_imgs)).getChildCount());

		// Adding one photo to the one stored detail photo must give exactly two detailPics.
		photo(e, R.id.layout_publish_imgs);
		text(e, R.id.stock_val, "5");
		click(e, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Map<String, String> g = onlyGoods();
		assertEquals("5", g.get("stock"));
		assertEquals(cover, g.get("mainPic"));
		assertStoredPhotos(g.get("detailPics"), 2);
	}

	/** Edited shop goods that fail to upload, then are refused, are updated with the added photo once. */
	@Test
	public void editDemandPublishedAgainAfterFailures() throws Exception {
		String detail = backend.storeUpload(Backend.png(40, 30, 0x228844));
		int id = seed("demand", backend.storeUpload(Backend.png(40, 30, 0x884422)), detail, "1");
		EditPublishDemand e = open(R.id.radio_button1, 6, String.valueOf(id));
		photo(e, R.id.layout_publish_imgs);
		// A 10-byte upload limit makes the photo upload fail. The limit is then raised to 1 << 20
		// (1048576 bytes).
		backend.maxUploadBytes = 10;
		click(e, R.id.button_publish);
		assertEquals("发布作品失败,图片上传失败", ShadowToast.getTextOfLatestToast());
		backend.maxUploadBytes = 1 << 20;
		// Setting the owner to "0" makes the backend refuse the update as someone else's goods.
		// Restoring the owner then lets the third tap succeed with two detail photos, not three.
		GoodsRoutes.goods.get(id).put("userId", "0");
		click(e, R.id.button_publish);
		assertEquals("商品更新失败 ,不能修改别人的商品", ShadowToast.getTextOfLatestToast());
		GoodsRoutes.goods.get(id).put("userId", String.valueOf(user()));
		click(e, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertStoredPhotos(onlyGoods().get("detailPics"), 2);
	}

	/** Edited shop goods: a stock or freight over nine digits alerts its limit. */
	@Test
	public void editDemandLongStockAndFreightAlert() throws Exception {
		int id = seed("demand", backend.storeUpload(Backend.png(40, 30, 0x884422)), null, "1");
		EditPublishDemand e = open(R.id.radio_button1, 6, String.valueOf(id));
		// Ten nines exceed the nine-digit limit, so the alert names 999999999. The stock is reset
		// to "3" so only the freight check fires the second time.
		text(e, R.id.stock_val, "9999999999");
		click(e, R.id.button_publish);
		assertEquals("库存不能超过999999999", alertText());
		text(e, R.id.stock_val, "3");
		text(e, R.id.freight_val, "9999999999");
		click(e, R.id.button_publish);
		assertEquals("运费不能超过999999999", alertText());
	}

	@Test
	public void levyToLotFromAuctionTab() throws Exception {
		String pic = backend.storeUpload(Backend.png(40, 30, 0x448822));
		Map<String, Object> levy = new HashMap<String, Object>();
		levy.put("id", "7");
		levy.put("name", "征集的瓷瓶");
		levy.put("remarks", "民国");
		levy.put("pics", "[{\"pic_path\":\"" + pic + "\"}]");
		// The levy is stored under 7 and opened with type 7 and data "7". Its name, remarks and
		// single photo prefill the screen, and the photo plus one tile make two children.
		AuctionRoutes.levies.put(7, levy);
		LevyToGoodsActivity l = open(R.id.radio_button4, 7, "7");
		assertEquals("征集的瓷瓶", text(l, R.id.et_title));
		assertEquals("民国", text(l, R.id.et_text));
		assertEquals(2, ((ViewGroup) l.findViewById(R.id.layout_publish_imgs)).getChildCount());

		// Offer 0 of each backend page gives category "001" and guarantee "100", as checked below.
		pick(l, R.id.type_linear, 0);
		pick(l, R.id.price_guarantee_val, 0);
		text(l, R.id.price_start_val, "300");
		text(l, R.id.price_range_val, "20");
		click(l, R.id.button_publish);

		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		Map<String, String> g = onlyGoods();
		assertEquals("征集的瓷瓶", g.get("name"));
		assertEquals("001", g.get("category"));
		assertEquals("100", g.get("priceGuarantee"));
		assertEquals("300", g.get("priceStart"));
		assertEquals(pic, g.get("mainPic"));
	}

	/** A lot with a cover refused once (not logged in) and published again is added once. */
	@Test
	public void lotPublishedAgainAfterARefusalIsAddedOnce() throws Exception {
		guest = true;
		PublishGoodsActivity p = openLot();
		photo(p, R.id.main_imgs);
		photo(p, R.id.layout_publish_imgs);
		fillLot(p, "100", "");
		// The refusal toast comes from the backend, not from a field check. The retried publish
		// must store the one detail photo once.
		click(p, R.id.button_publish);
		assertEquals("拍品发布失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		new SharedPreferencesUtils(p).setLoginedState(user());
		click(p, R.id.button_publish);
		assertStoredPhotos(onlyGoods().get("detailPics"), 1);
	}

	/** A levy lot: ten digits alert; refused once (not logged in) and published again, it sends its new photo once and a title with & whole. */
	@Test
	public void levyLotChecksAndRetryAfterARefusal() throws Exception {
		guest = true;
		Map<String, Object> levy = new HashMap<String, Object>();
		levy.put("pics", "[{\"pic_path\":\"" + backend.storeUpload(Backend.png(40, 30, 0x448822)) + "\"}]");
		AuctionRoutes.levies.put(7, levy);
		LevyToGoodsActivity l = open(R.id.radio_button4, 7, "7");
		// The title contains &, which must reach the backend whole, as the name check at the end
		// shows.
		text(l, R.id.et_title, "青花&粉彩");
		text(l, R.id.et_text, "民国");
		photo(l, R.id.layout_publish_imgs);
		pick(l, R.id.type_linear, 0);
		pick(l, R.id.price_guarantee_val, 0);
		text(l, R.id.price_start_val, "300");
		text(l, R.id.price_range_val, "9999999999");
		click(l, R.id.button_publish);
		assertEquals("加价幅度不能超过999999999", alertText());
		// The ten-digit reserve is only typed and left, so its focus check runs, then it is
		// cleared so publish passes the field checks.
		leave(l, R.id.price_reserve_val, "9999999999");
		text(l, R.id.price_range_val, "20");
		text(l, R.id.price_reserve_val, "");
		click(l, R.id.button_publish);
		assertEquals("拍品更新失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		new SharedPreferencesUtils(l).setLoginedState(user());
		click(l, R.id.button_publish);

		Map<String, String> g = onlyGoods();
		assertEquals("青花&粉彩", g.get("name"));
		assertStoredPhotos(g.get("detailPics"), 1);
	}

	/** The lot's checks: buy-now under the start price, no deposit, no photo. */
	@Test
	public void lotChecksAlertAndPostNothing() throws Exception {
		PublishGoodsActivity p = openLot();
		photo(p, R.id.layout_publish_imgs);
		// A buy-now of 99 under a start of 100 is refused with an alert.
		fillLot(p, "100", "99");
		click(p, R.id.button_publish);
		assertEquals("一口价不能小于起拍价", alertText());

		PublishGoodsActivity q = openLot();
		text(q, R.id.et_title, "青花瓷瓶");
		text(q, R.id.et_text, "清代");
		pick(q, R.id.type_linear, 1);
		// This screen has no photo, so publish alerts for an image. Nothing reaches GoodsRoutes
		// from either screen.
		click(q, R.id.button_publish);
		assertEquals("请上传图片", alertText());
		assertTrue(GoodsRoutes.goods.isEmpty());
	}

	/** Ten digits in a price field: its length alert on publish, and leaving the freight or reserve field crashes nothing. */
	@Test
	public void lotTenDigitPricesAlert() throws Exception {
		PublishGoodsActivity p = openLot();
		photo(p, R.id.layout_publish_imgs);
		fillLot(p, "100", "");
		text(p, R.id.price_range_val, "9999999999");
		click(p, R.id.button_publish);
		assertEquals("加价幅度不能超过999999999", alertText());
		// Leaving the freight and reserve fields with ten digits only has to run the focus
		// handlers without throwing. The edit screen is checked the same way below.
		leave(p, R.id.freight_val, "9999999999");
		leave(p, R.id.price_reserve_val, "9999999999");

		int id = seed("auction", backend.storeUpload(Backend.png(40, 30, 0x884422)), null, "1");
		EditPublishGoods e = open(R.id.radio_button4, 4, String.valueOf(id));
		leave(e, R.id.price_reserve_val, "9999999999");
	}

	/** Shop goods: the price keeps two decimals, a bad mobile alerts, a guest is refused. */
	@Test
	public void demandChecksAndRefusal() throws Exception {
		guest = true;
		PublishDemandActivity p = openDemand();
		photo(p, R.id.main_imgs);
		// Typing 12.345 is cut to two decimals in the field, which then reads 12.34.
		fillDemand(p, "12.345", "1234");
		assertEquals("12.34", ((TextView) p.findViewById(R.id.price_val)).getText().toString());
		click(p, R.id.button_publish);
		assertEquals("手机号格式错误", alertText());

		// With the mobile cleared, the field checks pass and the guest is refused by the backend.
		// The screen stays open and nothing is stored.
		text(p, R.id.mobile_val, "");
		click(p, R.id.button_publish);
		assertEquals("商品发布失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertTrue(GoodsRoutes.goods.isEmpty());
	}

	// ---------------------------------------------------------------- the steps

	private PublishGoodsActivity openLot() {
		// The auction tab with type 3 and empty data opens the new-lot screen. The mall tab with
		// type 5 opens the new shop-goods screen.
		return open(R.id.radio_button4, 3, "");
	}

	private PublishDemandActivity openDemand() {
		return open(R.id.radio_button1, 5, "");
	}

	/** The test user's id (made once). */
	private int user() {
		// Looks up the fixed test mobile first, so repeated calls return the same id instead of
		// adding a second user.
		Backend.User u = backend.userByMobile("13800000000");
		return u != null ? u.id : backend.addUser("13800000000", "secret1");
	}

	/** Stores goods of this user as a publish would have: cover, one detail photo or none. */
	private int seed(String kind, String cover, String detail, String canAuction) {
		// The record is owned by the test user so the edit screens accept it. Its fixed values,
		// such as priceStart "100" and stock "3", are what the edit tests read back.
		Map<String, String> g = new HashMap<String, String>();
		int id = backend.nextId("goods");
		g.put("id", String.valueOf(id));
		g.put("userId", String.valueOf(user()));
		g.put("kind", kind);
		g.put("isCanAuction", canAuction);
		g.put("name", "青花瓷瓶");
		g.put("des", "<p>清代青花</p>");
		g.put("category", "001");
		g.put("categoryName", "书画");
		g.put("priceStart", "100");
		g.put("priceRange", "10");
		g.put("priceGuarantee", "500");
		g.put("price", "88.5");
		g.put("stock", "3");
		g.put("returnsType", "1");
		g.put("mainPic", cover);
		g.put("detailPics", detail == null ? "[]" : "[{\"pic_path\":\"" + detail + "\"}]");
		GoodsRoutes.goods.put(id, g);
		return id;
	}

	/** Logs in, opens a tab and makes the bridge call its page would make. */
	private <T extends Activity> T open(int tabButton, final int type, final String data) {
		TabMainActivity main = startApp();
		// Login is stored in preferences before the tab is clicked, so the tab's page and the
		// opened screen see the logged-in state.
		if (!guest) new SharedPreferencesUtils(main).setLoginedState(user());
		main.findViewById(tabButton).performClick();
		final WebHeaderBar tab = currentTab(main);
		bridge(tab, () -> tab.goNativeControllerView(type, data));
		// peekNextStartedActivityForResult leaves the started activity in place, so next(tab) can
		// still take it after the request code 240 is checked.
		assertEquals(240, shadowOf(tab).peekNextStartedActivityForResult().requestCode);
		return next(tab);
	}

	private void fillLot(PublishGoodsActivity p, String start, String buyNow) {
		// Offers at index 1 give category "002" and guarantee "500", and the raise step is always
		// "10".
		text(p, R.id.et_title, "青花瓷瓶");
		text(p, R.id.et_text, "清代青花");
		pick(p, R.id.type_linear, 1);
		pick(p, R.id.price_guarantee_val, 1);
		text(p, R.id.price_start_val, start);
		text(p, R.id.price_range_val, "10");
		text(p, R.id.max_price_val, buyNow);
	}

	private void fillDemand(PublishDemandActivity p, String price, String mobile) {
		text(p, R.id.et_title, "紫砂壶");
		text(p, R.id.et_text, "手工紫砂");
		pick(p, R.id.type_linear, 1);
		// The price is set before the mobile and stock, as a user fills the form. Stock is always
		// "3".
		text(p, R.id.price_val, price);
		text(p, R.id.mobile_val, mobile);
		text(p, R.id.stock_val, "3");
	}

	/** Taps a view that opens a backend page, chooses its n-th offer there as the page would. */
	private void pick(Activity screen, int id, int n) {
		click(screen, id);
		NewWebView page = next(screen);
		// The opened page's address comes from the SourceUrl extra, and its HTML is fetched over
		// HTTP from the backend.
		String url = page.getIntent().getStringExtra("SourceUrl");
		String html = get(url);
		// Splitting on callBackData(' puts offer n in element n + 1, and its value runs up to the
		// next quote. For example, with offers '001' and '002' and n = 1, element 2 starts with
		// 002') and yields "002".
		String[] parts = html.split("callBackData\\('");
		page.callBackData(parts[n + 1].substring(0, parts[n + 1].indexOf('\'')));
		// idle() lets the page finish before back() hands its result to the calling screen.
		idle();
		back(screen, page);
	}

	/** Taps the add tile of a photo area, takes a photo with the camera, returns it. */
	private void photo(Activity screen, int area) throws Exception {
		ViewGroup tiles = (ViewGroup) screen.findViewById(area);
		// The add tile is always the last child of a photo area, and its child 0 takes the tap.
		ViewGroup last = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
		last.getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes nothing here, so a 40x30 PNG is written to the EXTRA_OUTPUT path
		// before the result is delivered with no data intent.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(Backend.png(40, 30, 0x3366CC));
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	/** Taps the n-th return-policy chip. */
	private void chip(Activity screen, int n) {
		// The chips sit in the first row of refunds_type_list, and n counts from 0 within that
		// row.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.refunds_type_list);
		((ViewGroup) list.getChildAt(0)).getChildAt(n).performClick();
	}

	private static void back(Activity parent, Activity child) {
		// Delivers the child's result code and result intent to the parent, as onActivityResult
		// would when the child returns.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text only. No focus change happens, so fields that check on losing focus are not
	 * checked; leave() does that.
	 */
	private static void text(Activity screen, int id, String value) {
		View v = screen.findViewById(id);
		((TextView) v).setText(value);
	}

	/** Types value into a field, then moves the focus away from it. */
	private static void leave(Activity screen, int id, String value) {
		View v = screen.findViewById(id);
		text(screen, id, value);
		// Calls the field's focus listener with hasFocus false directly, as if the user moved on.
		v.getOnFocusChangeListener().onFocusChange(v, false);
	}

	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The app's alert puts its message in a custom layout at R.id.alertMsg, so it is read from
		// the dialog window.
		return ((TextView) d.getWindow().findViewById(R.id.alertMsg)).getText().toString();
	}

	private static Map<String, String> onlyGoods() {
		// Exactly one record must exist, so a retried or repeated publish that stored a second
		// copy fails here.
		assertEquals(1, GoodsRoutes.goods.size());
		return GoodsRoutes.goods.values().iterator().next();
	}

	/** The JSON list of uploads names n paths the image host stores. */
	private void assertStoredPhotos(String json, int n) throws Exception {
		assertNotNull(json);
		// Each entry's pic_path must name an upload the backend still holds, and the list must
		// have exactly n entries.
		org.json.JSONArray a = new org.json.JSONArray(json);
		assertEquals(n, a.length());
		for (int i = 0; i < n; i++) {
			assertNotNull(backend.getFile(a.getJSONObject(i).getString("pic_path")));
		}
	}

	private static String get(String url) {
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole stream one token. A failed fetch is rethrown as an
			// AssertionError so the test fails with the cause.
			return s.useDelimiter("\\A").next();
		}
		catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
