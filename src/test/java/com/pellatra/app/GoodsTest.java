package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.pellatra.stub.Backend;
import com.pellatra.stub.GoodsRoutes;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods jobs: publish an auction lot and publish shop goods, started from their tabs. */
public class GoodsTest extends AppTest {
	private boolean guest;

	@Test
	public void publishLotFromAuctionTab() throws Exception {
		PublishGoodsActivity p = openLot();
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
		assertStoredPhotos(g.get("detailPics"), 1);
	}

	@Test
	public void publishShopGoodsFromMallTab() throws Exception {
		PublishDemandActivity p = openDemand();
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

	/** The lot's checks: buy-now under the start price, no deposit, no photo. */
	@Test
	public void lotChecksAlertAndPostNothing() throws Exception {
		PublishGoodsActivity p = openLot();
		photo(p, R.id.layout_publish_imgs);
		fillLot(p, "100", "99");
		click(p, R.id.button_publish);
		assertEquals("一口价不能小于起拍价", alertText());

		PublishGoodsActivity q = openLot();
		text(q, R.id.et_title, "青花瓷瓶");
		text(q, R.id.et_text, "清代");
		pick(q, R.id.type_linear, 1);
		click(q, R.id.button_publish);
		assertEquals("请上传图片", alertText());
		assertTrue(GoodsRoutes.goods.isEmpty());
	}

	/** Shop goods: the price keeps two decimals, a bad mobile alerts, a guest is refused. */
	@Test
	public void demandChecksAndRefusal() throws Exception {
		guest = true;
		PublishDemandActivity p = openDemand();
		photo(p, R.id.main_imgs);
		fillDemand(p, "12.345", "1234");
		assertEquals("12.34", ((TextView) p.findViewById(R.id.price_val)).getText().toString());
		click(p, R.id.button_publish);
		assertEquals("手机号格式错误", alertText());

		text(p, R.id.mobile_val, "");
		click(p, R.id.button_publish);
		assertEquals("商品发布失败 ,请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		assertTrue(GoodsRoutes.goods.isEmpty());
	}

	// ---------------------------------------------------------------- the steps

	private PublishGoodsActivity openLot() {
		return open(R.id.radio_button4, 3);
	}

	private PublishDemandActivity openDemand() {
		return open(R.id.radio_button1, 5);
	}

	/** Logs in, opens a tab and makes the bridge call its page would make. */
	private <T extends Activity> T open(int tabButton, final int type) {
		TabMainActivity main = startApp();
		if (!guest && backend.users.isEmpty()) loggedInUser(main);
		main.findViewById(tabButton).performClick();
		final WebHeaderBar tab = currentTab(main);
		bridge(tab, () -> tab.goNativeControllerView(type, ""));
		assertEquals(240, shadowOf(tab).peekNextStartedActivityForResult().requestCode);
		return next(tab);
	}

	private void fillLot(PublishGoodsActivity p, String start, String buyNow) {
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
		text(p, R.id.price_val, price);
		text(p, R.id.mobile_val, mobile);
		text(p, R.id.stock_val, "3");
	}

	/** Taps a view that opens a backend page, chooses its n-th offer there as the page would. */
	private void pick(Activity screen, int id, int n) {
		click(screen, id);
		NewWebView page = next(screen);
		String url = page.getIntent().getStringExtra("SourceUrl");
		String html = get(url);
		String[] parts = html.split("callBackData\\('");
		page.callBackData(parts[n + 1].substring(0, parts[n + 1].indexOf('\'')));
		idle();
		back(screen, page);
	}

	/** Taps the add tile of a photo area, takes a photo with the camera, returns it. */
	private void photo(Activity screen, int area) throws Exception {
		ViewGroup tiles = (ViewGroup) screen.findViewById(area);
		ViewGroup last = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
		last.getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(Backend.png(40, 30, 0x3366CC));
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	/** Taps the n-th return-policy chip. */
	private void chip(Activity screen, int n) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.refunds_type_list);
		((ViewGroup) list.getChildAt(0)).getChildAt(n).performClick();
	}

	private static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static void text(Activity screen, int id, String value) {
		View v = screen.findViewById(id);
		((TextView) v).setText(value);
	}

	private static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) d.getWindow().findViewById(R.id.alertMsg)).getText().toString();
	}

	private static Map<String, String> onlyGoods() {
		assertEquals(1, GoodsRoutes.goods.size());
		return GoodsRoutes.goods.values().iterator().next();
	}

	/** The JSON list of uploads names n paths the image host stores. */
	private void assertStoredPhotos(String json, int n) throws Exception {
		assertNotNull(json);
		org.json.JSONArray a = new org.json.JSONArray(json);
		assertEquals(n, a.length());
		for (int i = 0; i < n; i++) {
			assertNotNull(backend.getFile(a.getJSONObject(i).getString("pic_path")));
		}
	}

	private static String get(String url) {
		try (java.util.Scanner s = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
		catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
