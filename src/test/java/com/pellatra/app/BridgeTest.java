/*
 * Drives the page bridge methods of the tab's MainActivity and of NewWebView pages directly, as
 * page script would call them, and checks what each call leaves in Robolectric. The checks cover
 * started activities and request codes, finish state and result codes, header views, toasts,
 * dialogs, popups, and the URL last loaded into each web view. Each test starts from openTab,
 * which clears ShareSDK's recorded state, launches the app and takes the current tab. page() then
 * opens a NewWebView from that tab, so calls can also target a second-level page. Share and pay
 * outcomes are read back from ShareSDK.shared(), BridgeRoutes.SHARES and the injected javascript:
 * URLs.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.browse.ImagePagerNewActivity;
import com.pellatra.app.utils.FaceConversionUtil;
import com.pellatra.app.view.X5WebView;
import com.pellatra.stub.Backend;
import com.pellatra.stub.BridgeRoutes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page bridge (AppInterfaces on WebHeaderBar), called as the pages call it. */
public class BridgeTest extends AppTest {
	/**
	 * The launched app; only its tab host is read here, to see which tab a footer call selected.
	 */
	private TabMainActivity main;
	/**
	 * The current tab as a MainActivity. Most bridge calls target it, and its page loads into
	 * R.id.wv_main.
	 */
	private MainActivity tab;

	/**
	 * ShareSDK.reset runs before the app starts, so shares, and any outcome set by an earlier
	 * test, do not leak into assertions on ShareSDK.shared().
	 */
	@Before
	public void openTab() {
		ShareSDK.reset();
		main = startApp();
		tab = currentTab(main);
	}

	/**
	 * A native answer to the page shows up here as a javascript: URL, such as
	 * javascript:saveForm(); after a header button tap.
	 */
	private static String lastUrl(Activity a, int webViewId) {
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** A NewWebView the tab's page opened with loadWebView. */
	private NewWebView page(String url) {
		// loadWebView on the tab starts a NewWebView, and next(tab) returns it. That page's web
		// view is R.id.wv_main2, not the tab's wv_main.
		bridge(tab, () -> tab.loadWebView(url));
		return next(tab);
	}

	/**
	 * Reads the latest popup shown anywhere in the application. It is used for the category
	 * drop-down and for the camera or album chooser.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void nativeScreensLoginAndNewPages() {
		// Type -1 sends the user to login for a result, with from=from_html_page and request code
		// 100. enterLogin also starts LoginActivity for a result.
		bridge(tab, () -> tab.goNativeControllerView(-1, ""));
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("from_html_page", login.intent.getStringExtra("from"));
		assertEquals(100, login.requestCode);

		bridge(tab, () -> tab.enterLogin());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(tab).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The back view is shown on a second-level page but hidden on the tab, so the same header
		// behaves differently per screen.
		NewWebView page = page("http://app.gallery.example/works/detail.htm?id=3");
		assertEquals("http://app.gallery.example/works/detail.htm?id=3", lastUrl(page, R.id.wv_main2));
		assertTrue(page.findViewById(R.id.back).isShown());
		assertTrue(!tab.findViewById(R.id.back).isShown());
	}

	@Test
	public void navigationClosesReturnsAndSwitchesTabs() {
		// callBackData hands its argument back under "retData" with RESULT_OK and finishes. This
		// is how a picker page returns a choice such as "国画#1".
		NewWebView picker = page("http://app.gallery.example/category.htm");
		bridge(picker, () -> picker.callBackData("国画#1"));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("国画#1", shadowOf(picker).getResultIntent().getStringExtra("retData"));

		NewWebView one = page("http://app.gallery.example/a.htm");
		// skipBackCount(1) finishes with RESULT_OK, while skipBackCount(-1) finishes with
		// RESULT_CANCELED. close only finishes, and its result code is not checked.
		bridge(one, () -> one.skipBackCount(1));
		assertTrue(one.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());

		NewWebView back = page("http://app.gallery.example/b.htm");
		bridge(back, () -> back.skipBackCount(-1));
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

		NewWebView closed = page("http://app.gallery.example/c.htm");
		bridge(closed, () -> closed.close());
		assertTrue(closed.isFinishing());

		// Footer index 2 selects the tab tagged "C_TAB" on the tab host.
		bridge(tab, () -> tab.changeFooterButton(2));
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void headerTitleButtonsPreferencesAndUpdate() {
		bridge(tab, () -> tab.setTitle("拍卖专场", 0, "default"));
		assertEquals("拍卖专场", ((TextView) tab.findViewById(R.id.title)).getText().toString());

		// The third argument names a page function. Tapping the button loads
		// javascript:saveForm(); into the tab's web view.
		bridge(tab, () -> tab.rightAreaSet(1, "保存", "saveForm"));
		TextView right = (TextView) tab.findViewById(R.id.caozuo);
		assertEquals("保存", right.getText().toString());
		right.performClick();
		assertEquals("javascript:saveForm();", lastUrl(tab, R.id.wv_main));

		// Each "false" hides a different part in a different way: the right button becomes GONE,
		// the left backLayout becomes INVISIBLE (so it still takes space), and the whole
		// titleLayout becomes GONE.
		bridge(tab, () -> tab.rightAreaSetShow("false"));
		assertEquals(View.GONE, right.getVisibility());
		bridge(tab, () -> tab.leftAreaSetShow("false"));
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.backLayout).getVisibility());
		bridge(tab, () -> tab.setShow("false"));
		assertEquals(View.GONE, tab.findViewById(R.id.titleLayout).getVisibility());

		bridge(tab, () -> tab.toastAlert("已收藏"));
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		// Preferences round-trip through the bridge, the network counts as present, and the
		// version name is "1.0". That version is what goUpdate compares against below.
		tab.setPreferences("lastCity", "杭州");
		assertEquals("杭州", tab.getPreferences("lastCity"));
		assertTrue(tab.isNetwork());
		assertEquals("1.0", tab.getVersionName());

		NewWebView page = page("http://app.gallery.example/list.htm");
		// setAppRefresh alone is not enough. The swipe container is enabled only after
		// onPageFinished, so the test fires that callback by hand before checking.
		bridge(page, () -> page.setAppRefresh("true"));
		WebView wv = (WebView) page.findViewById(R.id.wv_main2);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://app.gallery.example/list.htm");
		assertTrue(((SwipeRefreshLayout) page.findViewById(R.id.swipe_container)).isEnabled());

		// With the backend reporting 9.9 against the app's 1.0, goUpdate asks through a dialog
		// whether to upgrade. Otherwise it only toasts that the app is current, as the NewWebView
		// test shows.
		backend.appVersion = "9.9";
		bridge(tab, () -> tab.goUpdate());
		assertEquals("检测到新版本，是否需要升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void categoryBarsDrawAndLoadTheChosenCategory() {
		// worksTypeVisible draws the category bar with "全部" first, so category rows start at index
		// 1. The xiala arrow opens a popup listing the same rows, and row 2 "油画" loads the tab's
		// index page with category=2.
		bridge(tab, () -> tab.setShowType("worksTypeVisible", 1));
		LinearLayout bar = (LinearLayout) tab.findViewById(R.id.type_layout);
		assertEquals("全部", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("国画", ((TextView) bar.getChildAt(1)).getText().toString());
		View xiala = tab.findViewById(R.id.xiala);
		assertEquals(View.VISIBLE, xiala.getVisibility());
		xiala.performClick();
		ViewGroup rows = (ViewGroup) latestPopup().getContentView().findViewById(R.id.view_type_layout);
		assertEquals("油画", ((TextView) rows.getChildAt(2)).getText().toString());
		rows.getChildAt(2).performClick();
		assertEquals("http://app.artshop.example/index.htm?category=2", lastUrl(tab, R.id.wv_main));
		// Type 27 opens SelectTypeActivity. Its result is fed back with receiveResult as the
		// system would. Choosing its child 2 loads category=3 on the tab's page.
		bridge(tab, () -> tab.goNativeControllerView(27, ""));
		SelectTypeActivity select = next(tab);
		((ViewGroup) select.findViewById(R.id.select_type_linear)).getChildAt(2).performClick();
		shadowOf(tab).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("http://app.artshop.example/index.htm?category=3", lastUrl(tab, R.id.wv_main));

		// knowledgeTypeVisible on a page fills the bar from the knowledge list. Child 1 "鉴赏"
		// reloads the page's own address with ?type=11 and leaves the page open.
		NewWebView page = page("http://app.gallery.example/knowledge/home.htm");
		bridge(page, () -> page.setShowType("knowledgeTypeVisible", 1));
		LinearLayout kbar = (LinearLayout) page.findViewById(R.id.type_layout);
		assertEquals("鉴赏", ((TextView) kbar.getChildAt(1)).getText().toString());
		kbar.getChildAt(1).performClick();
		assertEquals("http://app.gallery.example/knowledge/home.htm?type=11", lastUrl(page, R.id.wv_main2));
		assertTrue(!page.isFinishing());

		NewWebView other = page("http://app.gallery.example/knowledge/list.htm");
		// The bar is only drawn after the main looper runs, hence idle() before reading child 2
		// "收藏".
		other.resetNavigationmenu();
		idle();
		assertEquals("收藏", ((TextView) ((LinearLayout) other.findViewById(R.id.type_layout)).getChildAt(2))
				.getText().toString());
	}

	@Test
	public void newWebViewLinksResultsPartnerPages() {
		NewWebView page = page("http://app.gallery.example/works/list.htm");
		WebView wv = (WebView) page.findViewById(R.id.wv_main2);
		// shouldOverrideUrlLoading returns true for a link and opens it in a new NewWebView,
		// instead of navigating inside the current one.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.gallery.example/works/7.htm"));
		NewWebView linked = next(page);
		assertEquals("http://app.gallery.example/works/7.htm", lastUrl(linked, R.id.wv_main2));

		// Request code 220 with RESULT_OK reloads the page once, while 300 with RESULT_OK finishes
		// it.
		shadowOf(page).callOnActivityResult(220, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		shadowOf(page).callOnActivityResult(300, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());

		// A partner host is shown in an X5WebView at R.id.wv_main3, so its callback URL is read
		// through x5.getView(), not wv_main2.
		NewWebView partner = page("http://www.partner.example/app/detail.htm?id=5");
		X5WebView x5 = (X5WebView) partner.findViewById(R.id.wv_main3);
		bridge(partner, () -> partner.wxPay("P1001", "goods", "春山图", "国画", 12000, 0, "1"));
		assertEquals("javascript:payResult(4004,1);", shadowOf((WebView) x5.getView()).getLastLoadedUrl());

		// Type 25 opens ThreeActivity on the partner's showObj.htm, and pressing back there
		// finishes it.
		bridge(tab, () -> tab.goNativeControllerView(25, ""));
		ThreeActivity three = next(tab);
		assertEquals("http://www.partner.example/app/showObj.htm", lastUrl(three, R.id.wv_main));
		pressBack(three);
		assertTrue(three.isFinishing());
	}

	// 5b: the bridge's own answers (version, category lists) and the page's (share) on a NewWebView page
	@Test
	public void newWebViewPageGetsEachAnswerOnItsOwnBranch() {
		// A NewWebView answers goUpdate itself. With no newer version set, it toasts that the app
		// is already the latest.
		NewWebView page = page("http://app.gallery.example/index.htm");
		bridge(page, () -> page.goUpdate());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		bridge(page, () -> page.setShowType("worksTypeVisible", 1));
		LinearLayout bar = (LinearLayout) page.findViewById(R.id.type_layout);
		bar.getChildAt(2).performClick();
		assertEquals("http://app.gallery.example/index.htm?category=2", lastUrl(page, R.id.wv_main2));
		bridge(page, () -> page.setShowType("knowledgeTypeVisible", 1));
		bridge(page, () -> page.enterShare("春山图", "", "http://app.gallery.example/index.htm"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// After switching the bar to knowledgeTypeVisible and running a share in between, child 1
		// must load the knowledge address with type=11. This shows the share's answer did not
		// change which list the bar uses.
		bar.getChildAt(1).performClick();
		assertEquals("http://app.gallery.example/knowledge/home.htm?type=11", lastUrl(page, R.id.wv_main2));
		assertTrue(!page.isFinishing());

		// "publish" is not a URL; it is a page name that the page opens under.
		NewWebView publish = page("publish");
		// the page's string, not the interned literal
		bridge(publish, () -> publish.setShowType(new String("publishTypeShow"), 1));
		// Tapping the title under publishTypeShow must not finish the page, even after the looper
		// runs.
		publish.findViewById(R.id.title).performClick();
		idle();
		assertTrue(!publish.isFinishing());
	}

	private static ImageView pageImage(ViewGroup pager, int i) {
		// Each pager child holds its ImageView at R.id.image.
		return (ImageView) pager.getChildAt(i).findViewById(R.id.image);
	}

	@Test
	public void imagesOpenInThePagers() throws Exception {
		backend.putFile("/pic/a.png", Backend.png(40, 30, 0x3366CC));
		File local = new File(tab.getCacheDir(), "b.png");
		try (FileOutputStream out = new FileOutputStream(local)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String[] urls = {"http://img.gallery.example/pic/a.png", "file://" + local.getPath()};
		// Opened at index 1 of two, the indicator reads "2/2" (one-based position over count), and
		// the remark is the one at index 1, "花鸟".
		bridge(tab, () -> tab.browseImgs(urls, 1, new String[] {"1", "2"}, new String[] {"山水", "花鸟"}, "1"));
		ImagePagerActivity pager = next(tab);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
		assertEquals("花鸟", ((TextView) pager.findViewById(R.id.image_remark)).getText().toString());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.img_share).getVisibility());
		ViewGroup views = (ViewGroup) pager.findViewById(R.id.pager);
		// idle() lets both images load before their drawables are checked.
		idle();
		assertEquals(2, views.getChildCount());
		assertNotNull(pageImage(views, 0).getDrawable());
		assertNotNull(pageImage(views, 1).getDrawable());

		// browseImgsNews adds per-image ids, titles and times. Opened at index 0, it shows "1/2"
		// with the first title and time.
		bridge(tab, () -> tab.browseImgsNews(urls, 0, null, new String[] {"山水", "花鸟"}, "1",
				new String[] {"8", "9"}, new String[] {"春展", "秋展"}, null, null, new String[] {"2016-03-01", "2016-09-01"}));
		ImagePagerNewActivity news = next(tab);
		assertEquals("1/2", ((TextView) news.findViewById(R.id.indicator)).getText().toString());
		assertEquals("春展", ((TextView) news.findViewById(R.id.tv_info_title)).getText().toString());
		assertEquals("2016-03-01", ((TextView) news.findViewById(R.id.tv_create_time)).getText().toString());
		assertEquals(View.VISIBLE, news.findViewById(R.id.img_share).getVisibility());
	}

	/** The pager {@code intent} opens, swiped back to the first image, then recreated as on rotation. */
	private static <T extends Activity> T onFirstAfterRotation(Class<T> pager, Intent intent) {
		// The pager is swiped to item 0 and then recreated, so the check reads what the recreated
		// screen shows for the current item, not for the index it was opened with.
		ActivityController<T> c = Robolectric.buildActivity(pager, intent).setup();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(0);
		return c.recreate().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pagersShowAndShareTheImageTheyAreOn() {
		String[] urls = {"http://img.gallery.example/pic/a.png", "http://img.gallery.example/pic/b.png"};
		String[] remarks = {"山水", "花鸟"};
		bridge(tab, () -> tab.browseImgs(urls, 1, null, remarks, "1"));
		// Opened at index 1 but left on index 0 across recreation, the remark must be index 0's
		// "山水".
		ImagePagerActivity pager = onFirstAfterRotation(ImagePagerActivity.class, shadowOf(tab).getNextStartedActivity());
		assertEquals("山水", text(pager, R.id.image_remark));

		bridge(tab, () -> tab.browseImgsNews(urls, 1, null, remarks, "1",
				new String[] {"8", "9"}, new String[] {"春展", "秋展"}, null, null, new String[] {"2016-03-01", "2016-09-01"}));
		ImagePagerNewActivity news = onFirstAfterRotation(ImagePagerNewActivity.class, shadowOf(tab).getNextStartedActivity());
		assertEquals("春展", text(news, R.id.tv_info_title));
		assertEquals("2016-03-01", text(news, R.id.tv_create_time));
		assertEquals("山水", text(news, R.id.image_remark));

		// opened on the first image, shared without a swipe
		bridge(tab, () -> tab.browseImgsNews(urls, 0, null, remarks, "1",
				new String[] {"8", "9"}, new String[] {"春展", "秋展"}, null, null, null));
		// Sharing without a swipe uses the first image and builds the link from the first id "8":
		// information/detail.htm?id=8.
		ImagePagerNewActivity first = next(tab);
		first.findViewById(R.id.img_share).performClick();
		assertEquals(urls[0], ShareSDK.shared().get(0).getImageUrl());
		assertEquals("http://app.artgallery.example/information/detail.htm?id=8", ShareSDK.shared().get(0).getUrl());

		// titles and times from a caller that shows no info bar
		ImagePagerNewActivity plain = Robolectric.buildActivity(ImagePagerNewActivity.class, new Intent()
				.putExtra(ImagePagerNewActivity.EXTRA_IMAGE_URLS, urls)
				.putExtra(ImagePagerNewActivity.EXTRA_TITLES, new String[] {"春展", "秋展"})
				.putExtra(ImagePagerNewActivity.EXTRA_TIMES, new String[] {"2016-03-01", "2016-09-01"})).setup().get();
		assertEquals("春展", text(plain, R.id.tv_info_title));
	}

	@Test
	public void shareGoesOutAndIsReported() {
		NewWebView page = page("http://app.gallery.example/works/7.htm");
		bridge(page, () -> page.enterShare("春山图", "http://img.gallery.example/pic/a.png", "http://app.gallery.example/works/7.htm"));
		// One share is recorded with the page's text, link and image. The backend is told "2" for
		// a completed share, and a failed-share test below records "3" for cancel and "1" for
		// error.
		List<Platform.ShareParams> shared = ShareSDK.shared();
		assertEquals(1, shared.size());
		assertEquals("春山图", shared.get(0).getText());
		assertEquals("http://app.gallery.example/works/7.htm", shared.get(0).getUrl());
		assertEquals("http://img.gallery.example/pic/a.png", shared.get(0).getImageUrl());
		assertEquals(Arrays.asList("2"), BridgeRoutes.SHARES);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payHandsTheChannelOnAndShowsTheResult() {
		// With the test payment flow, the user sees a cancel toast, and the page is called back
		// with payResult(4004,1).
		bridge(tab, () -> tab.wxPay("P1001", "goods", "春山图", "国画", 12000, 0, "1"));
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:payResult(4004,1);", lastUrl(tab, R.id.wv_main));
	}

	@Test
	public void faceBarShowsEmojiAndSendsTheText() {
		NewWebView page = page("http://app.gallery.example/works/7.htm");
		// setFaceBarShow shows the comment bar with the given hint and raises the soft keyboard.
		// Its number 2 comes back later in faceBarSend.
		bridge(page, () -> page.setFaceBarShow("回复 小王", 2));
		View bar = page.findViewById(R.id.ll_facechoose);
		assertEquals(View.VISIBLE, bar.getVisibility());
		EditText text = (EditText) page.findViewById(R.id.et_comment);
		assertEquals("回复 小王", text.getHint().toString());
		InputMethodManager imm = (InputMethodManager) page.getSystemService(Activity.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		bridge(page, () -> page.setFaceBarText("好画"));
		assertEquals("好画", text.getText().toString());
		// The face grid offers every emoji id from FaceConversionUtil. Tapping item 0 appends the
		// code "[e0]" to the text already typed.
		page.findViewById(R.id.btn_face).performClick();
		GridView faces = (GridView) page.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertEquals(FaceConversionUtil.getInstace().getEmojiIds().size(), faces.getAdapter().getCount());
		assertTrue(faces.getAdapter().getCount() > 100);
		faces.performItemClick(null, 0, 0);
		assertEquals("好画[e0]", text.getText().toString());

		// Sending quotes the text for the page and passes the 2 from setFaceBarShow, then hides
		// the bar.
		page.findViewById(R.id.btn_comment).performClick();
		assertEquals("javascript:faceBarSend(\"好画[e0]\",2);", lastUrl(page, R.id.wv_main2));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void camerasFromPagesHandThePhotoBack() throws Exception {
		// The tag "publish" passed to openCamera comes back as the first argument of cameraResult.
		// The photo is first written to the EXTRA_OUTPUT path, because the camera result carries
		// no data intent.
		bridge(tab, () -> tab.openCamera("publish"));
		latestPopup().getContentView().findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(tab).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("javascript:cameraResult(\"publish\"," + JSONObject.quote(out.toString()) + ");", lastUrl(tab, R.id.wv_main));

		// Choosing the album starts ACTION_PICK, and the URI in the returned data is JSON-quoted
		// into cameraResult with the tag "idcard".
		bridge(tab, () -> tab.openGeneralCamera("idcard", "", 1));
		latestPopup().getContentView().findViewById(R.id.selectPhoto).performClick();
		Intent album = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(tab).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("javascript:cameraResult(\"idcard\"," + JSONObject.quote("content://media/external/images/media/7") + ");",
				lastUrl(tab, R.id.wv_main));
	}

	@Test
	public void failedOrCancelledShareIsReported() {
		NewWebView page = page("http://app.gallery.example/works/7.htm");
		// The outcome is set before each share, so cancel and error are reported in that order as
		// "3" then "1", each with its own toast.
		ShareSDK.setOutcome(ShareSDK.Outcome.CANCEL);
		bridge(page, () -> page.enterShare("春山图", "", "http://app.gallery.example/works/7.htm"));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		ShareSDK.setOutcome(ShareSDK.Outcome.ERROR);
		bridge(page, () -> page.enterShare("春山图", "", "http://app.gallery.example/works/7.htm"));
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("3", "1"), BridgeRoutes.SHARES);
		assertTrue(!page.isFinishing());
	}
}
