package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.stub.Backend;
import com.pellatra.stub.RefundRoutes;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** After-sales: asking for a refund on an order or one item, and appealing a refund. */
public class RefundTest extends AppTest {

	/**
	 * The "me" tab of the started app, built on the first open and reused, so a test that opens
	 * two screens starts and logs in only once; JUnit makes a fresh instance for each test, so it
	 * never carries over between tests.
	 */
	private WebHeaderBar tab;

	/** The "me" tab, where the orders are, asks the bridge for a screen; the screen it started. */
	private <T extends Activity> T open(final int type, final String data) {
		if (tab == null) {
			TabMainActivity main = startApp();
			loggedInUser(main);
			// Logging in before the click keeps the "me" tab from starting the login screen
			// instead, as TabMainTest shows.
			main.findViewById(R.id.radio_button3).performClick();
			tab = currentTab(main);
		}
		return open(tab, type, data);
	}

	/** Taps the add tile, takes a photo: the test writes the picture where the camera was asked to. */
	private void attachPhoto(HeaderBar screen) throws Exception {
		ViewGroup tiles = screen.findViewById(R.id.layout_publish_imgs);
		// The last tile is the add tile and any stored photos sit before it, so this also works on
		// a screen that already shows photos.
		ViewGroup last = (ViewGroup) tiles.getChildAt(tiles.getChildCount() - 1);
		last.getChildAt(0).performClick();
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.takePhoto).performClick();
		// The camera intent is only recorded, not run, so the test plays the camera: it writes a
		// 40 x 30 PNG to the EXTRA_OUTPUT path and returns RESULT_OK with no data, since the
		// screen reads the picture from that file.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), Backend.png(40, 30, 0x3366AA));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void submit(Activity screen) {
		screen.findViewById(R.id.button_publish).performClick();
		// Submitting sends requests; idle lets them and their callbacks finish, so the assertions
		// see the stored request, toast or alert.
		idle();
	}

	/**
	 * Validation messages come in the app's own alert dialog, with the text in its alertMsg view.
	 */
	private static String alertText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.alertMsg))
				.getText().toString();
	}

	private static void pickReason(Activity screen, int position) {
		((Spinner) screen.findViewById(R.id.refund_reason)).setSelection(position);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Order S100: item 501 (100.00 x 2) and 502 (50.00 x 1); coupon 10 on goods of 250, no postage. */
	private RefundActivity openOrder() {
		RefundRoutes.addOrderGoods("S100", 501, "山水画", "100.00", 2, "/upload/g1.jpg");
		RefundRoutes.addOrderGoods("S100", 502, "花鸟画", "50.00", 1, "/upload/g2.jpg");
		// The data is serial, coupon, goods total and an empty postage. The expected limits fit a
		// coupon shared by price: item 501 is 200 of 250, so it carries 8 of the 10 off and
		// refunds at most 192.00; item 502 carries 2 and refunds at most 48.00.
		return open(16, "S100#10#250#");
	}

	@Test
	public void asksForAfterSalesOnAnOrder() throws Exception {
		RefundActivity refund = openOrder();
		// Item views carry their goods id as view id; clicking one selects it.
		refund.findViewById(501).performClick();
		assertEquals("最高可退192.00元", text(refund, R.id.maxPriceText));
		// In the selected item's row, the fifth child holds the count control. Clicking its first
		// child lowers the count from 2 to 1, which halves the limit to 96.00 and saves count "1".
		ViewGroup item = (ViewGroup) ((ViewGroup) refund.findViewById(501).getParent()).getChildAt(1);
		((ViewGroup) item.getChildAt(4)).getChildAt(0).performClick();
		assertEquals("最高可退96.00元", text(refund, R.id.maxPriceText));
		ArrayList<View> label = new ArrayList<View>();
		// Finds the refund-type label by its text and clicks its parent to choose that type, which
		// is sent as type "2".
		refund.getWindow().getDecorView().findViewsWithText(label, "仅退款", View.FIND_VIEWS_WITH_TEXT);
		((View) label.get(0).getParent()).performClick();
		pickReason(refund, 2);
		type(refund, R.id.refund_price, "90");
		type(refund, R.id.et_text, "画框破损");
		attachPhoto(refund);
		submit(refund);

		Map<String, Object> saved = RefundRoutes.refunds.get(501);
		assertEquals("90", saved.get("price"));
		assertEquals("2", saved.get("type"));
		assertEquals("2", saved.get("reasonCode"));
		assertEquals("画框破损", saved.get("info"));
		assertEquals("1", saved.get("count"));
		assertEquals("S100", saved.get("orderSerial"));
		assertTrue(String.valueOf(saved.get("imgUrl")).contains("/upload/"));
		// Only the chosen item is sent; item 502 gets no request.
		assertEquals(1, RefundRoutes.refunds.size());
		assertEquals("售后申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(refund.isFinishing());
	}

	@Test
	public void orderWithoutGoodsTotalRefundsItsItemsWhole() {
		RefundRoutes.addOrderGoods("S200", 501, "山水画", "100.00", 2, "/upload/g1.jpg");
		// With an empty coupon and goods total there is no share to take off, so the limit is the
		// item's full 100.00 x 2.
		RefundActivity refund = open(16, "S200###");
		refund.findViewById(501).performClick();
		assertEquals("最高可退200.00元", text(refund, R.id.maxPriceText));
	}

	@Test
	public void orderRefusedOnceIsSentAgainWithItsPhotoOnce() throws Exception {
		RefundActivity refund = openOrder();
		refund.findViewById(501).performClick();
		pickReason(refund, 2);
		type(refund, R.id.refund_price, "90");
		attachPhoto(refund);
		SharedPreferencesUtils login = new SharedPreferencesUtils(refund);
		String user = login.getLoginUserId();
		// Logging out after the photo is attached makes the first submit fail midway.
		login.setLogoutState();
		submit(refund);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Restores the same user id read above before the second submit.
		login.setLoginedState(Integer.parseInt(user));
		submit(refund);
		// Counts occurrences of pic_path as split parts less one; exactly one means the photo from
		// the refused attempt was not sent twice.
		assertEquals(1, String.valueOf(RefundRoutes.refunds.get(501).get("imgUrl")).split("pic_path").length - 1);
	}

	@Test
	public void asksForOrChangesAfterSalesOnOneItem() throws Exception {
		// The data is goods id, count and amount.
		RefundInfoActivity info = open(17, "501#1#200.00");
		assertEquals("未收到货", ((Spinner) info.findViewById(R.id.refund_reason)).getItemAtPosition(1).toString());
		// The goods tab changes the reason list, so position 1 here is a different reason from the
		// one checked above. Idle lets the new list load before it is picked.
		info.findViewById(R.id.refund_goods_tab).performClick();
		idle();
		pickReason(info, 1);
		type(info, R.id.refund_price, "80");
		type(info, R.id.et_text, "尺寸不符");
		attachPhoto(info);
		submit(info);
		String first = String.valueOf(RefundRoutes.refunds.get(501).get("imgUrl"));
		assertTrue(info.isFinishing());

		// Opening the same item again loads the stored request and fills the form with it.
		RefundInfoActivity again = open(17, "501#1#200.00");
		idle();
		assertEquals("80", text(again, R.id.refund_price));
		assertEquals("尺寸不符", text(again, R.id.et_text));
		assertEquals("质量问题", ((Spinner) again.findViewById(R.id.refund_reason)).getSelectedItem().toString());
		ViewGroup tiles = again.findViewById(R.id.layout_publish_imgs);
		// One tile for the stored photo, plus the add tile.
		assertEquals(2, tiles.getChildCount());
		((ViewGroup) tiles.getChildAt(0)).getChildAt(1).performClick();
		// Clicking the stored photo's second child asks to delete it, and okBtn confirms.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.okBtn).performClick();
		attachPhoto(again);
		type(again, R.id.refund_price, "60");
		submit(again);

		Map<String, Object> saved = RefundRoutes.refunds.get(501);
		assertEquals("60", saved.get("price"));
		assertEquals("1", saved.get("type"));
		// Pulls the stored photo's pic_path value out of the first image field; if the pattern
		// does not match, replaceAll leaves the whole string.
		String oldPath = first.replaceAll(".*\"pic_path\":\"([^\"]+)\".*", "$1");
		// The removed photo is sent in deleteImageArr and is gone from imgUrl.
		assertTrue(String.valueOf(saved.get("deleteImageArr")).contains(oldPath));
		assertTrue(String.valueOf(saved.get("imgUrl")).contains("/upload/"));
		assertTrue(!String.valueOf(saved.get("imgUrl")).contains(oldPath));
	}

	@Test
	public void orderNoteKeepsAmpersandAndEquals() throws Exception {
		RefundActivity refund = openOrder();
		refund.findViewById(502).performClick();
		pickReason(refund, 1);
		type(refund, R.id.refund_price, "40");
		// Unencoded, '&' and '=' would split or rename a form field, so the note must come back
		// whole.
		type(refund, R.id.et_text, "A&B=C");
		submit(refund);
		assertEquals("A&B=C", RefundRoutes.refunds.get(502).get("info"));
		assertEquals("S100", RefundRoutes.refunds.get(502).get("orderSerial"));
	}

	@Test
	public void aLoneDecimalPointIsNoAmount() throws Exception {
		RefundActivity refund = openOrder();
		refund.findViewById(502).performClick();
		pickReason(refund, 1);
		type(refund, R.id.refund_price, ".");
		submit(refund);
		// On the order screen a lone point counts as a zero amount.
		assertEquals("退款金额必须大于0", alertText());

		// The item screen, opened with no amount, rejects the same input with its own message.
		RefundInfoActivity info = open(17, "501#1#");
		pickReason(info, 1);
		type(info, R.id.refund_price, ".");
		submit(info);
		assertEquals("请输入正确的金额", alertText());
		assertTrue(RefundRoutes.refunds.isEmpty());
	}

	/** Logged out, the item's request fails: no reasons are loaded, and submit asks for one. */
	@Test
	public void itemWithoutReasonsAsksForOne() throws Exception {
		// Started without logging in, so the item screen's request for reasons fails.
		startApp();
		// Built directly with the "param" extra rather than through open, which logs in first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundInfoActivity.class).putExtra("param", "501#1#");
		RefundInfoActivity info = Robolectric.buildActivity(RefundInfoActivity.class, intent).setup().get();
		idle();
		type(info, R.id.refund_price, "10");
		submit(info);
		assertEquals("请选择退款原因", alertText());
		assertTrue(RefundRoutes.refunds.isEmpty());
	}

	@Test
	public void appealsARefundWithReasonAndPhoto() throws Exception {
		// The data is the refundMainId of the refund being appealed.
		ProblemActivity problem = open(18, "7");
		type(problem, R.id.et_text, "卖家拒绝退款");
		attachPhoto(problem);
		submit(problem);

		assertEquals(1, RefundRoutes.problems.size());
		Map<String, String> appeal = RefundRoutes.problems.get(0);
		assertEquals("7", appeal.get("refundMainId"));
		assertEquals("卖家拒绝退款", appeal.get("applyReason"));
		assertTrue(appeal.get("imgUrl"), appeal.get("imgUrl").contains("/upload/"));
		assertEquals(Activity.RESULT_OK, shadowOf(problem).getResultCode());
		assertTrue(problem.isFinishing());
	}

	@Test
	public void appealNeedsAReasonAndAPhoto() throws Exception {
		ProblemActivity problem = open(18, "7");
		// Checks run in order, note first and then at least one photo, and nothing is sent until
		// both pass.
		submit(problem);
		assertEquals("请输入申诉说明", alertText());
		type(problem, R.id.et_text, "卖家拒绝退款");
		submit(problem);
		assertEquals("请上传凭证图", alertText());
		assertTrue(RefundRoutes.problems.isEmpty());
	}

	@Test
	public void refundAmountRules() throws Exception {
		RefundActivity refund = openOrder();
		// A reason is picked but no item yet, so the missing item is the first check to fail.
		pickReason(refund, 1);
		type(refund, R.id.refund_price, "10");
		submit(refund);
		assertEquals("请选择退款商品", alertText());
		refund.findViewById(502).performClick();
		// 48.01 is one cent over item 502's limit: 50 less its 2 share of the coupon.
		type(refund, R.id.refund_price, "48.01");
		submit(refund);
		assertEquals("退款金额不能超过：48.00元", alertText());
		// Zero passes the limit check but fails the check for a positive amount.
		type(refund, R.id.refund_price, "0");
		submit(refund);
		assertEquals("退款金额必须大于0", alertText());
		assertTrue(RefundRoutes.refunds.isEmpty());
	}
}
