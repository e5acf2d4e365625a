package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.view.CircleView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: TabMainActivity, its five tabs, the "me" tab's login and the start-up requests. */
public class TabMainTest extends AppTest {

	private static int colorOf(Activity a, int id) {
		// Tabs are radio buttons whose text colour marks the chosen one.
		return ((RadioButton) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchAndEachTabLoadsItsPage() throws Exception {
		TabMainActivity main = startApp();
		main.findViewById(R.id.radio_button1).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		int but = main.getResources().getColor(R.color.but);
		assertEquals(but, colorOf(main, R.id.radio_button1));
		assertEquals(main.getResources().getColor(R.color.grayFont), colorOf(main, R.id.radio_button0));

		TransactionActivity tab = currentTab(main);
		WebView web = (WebView) tab.findViewById(R.id.wv_main);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		// Pages reach the app through the "app" JavaScript interface.
		assertNotNull(shadowOf(web).getJavascriptInterface("app"));

		// a link in the page opens NewWebView on it
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.gallery.example/x.htm");
		Intent link = shadowOf(tab).getNextStartedActivity();
		assertEquals(NewWebView.class.getName(), link.getComponent().getClassName());
		assertEquals("http://app.gallery.example/x.htm", link.getStringExtra("SourceUrl"));
	}

	@Test
	public void offlineTabShowsToastAndReloadsWhenNetworkIsBack() {
		TabMainActivity main = startApp();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.radio_button2).performClick();
		// The tab's activity is rebuilt from its tab spec's intent so the test can drive its
		// lifecycle with an ActivityController.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<KnowledgeActivity> tab = Robolectric.buildActivity(KnowledgeActivity.class, intent).setup();
		assertEquals("连接服务器失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) tab.get().findViewById(R.id.wv_main)).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Resuming with the network back loads the page that was skipped.
		tab.pause().resume();
		idle();
		assertEquals("http://app.gallery.example/knowledge/index.htm",
				shadowOf((WebView) tab.get().findViewById(R.id.wv_main)).getLastLoadedUrl());
	}

	@Test
	public void meTabAsksForLoginAndShowsAfterIt() {
		int id = backend.addUser("13900000001", "secret1");
		TabMainActivity main = startApp();
		main.findViewById(R.id.radio_button3).performClick();
		// The tab starts the login screen for result 100 with from "from_html_page"; this same
		// intent is delivered back below.
		Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(100, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		assertEquals("from_html_page", ask.getStringExtra("from"));
		LoginActivity login = next(main);

		((EditText) login.findViewById(R.id.login_user_name_id)).setText("13900000001");
		((EditText) login.findViewById(R.id.login_pwd_id)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		idle();
		// A wrong password leaves the login screen open with an error toast.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.login_pwd_id)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		idle();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful login stores the user's id under "login-user-id".
		assertEquals(String.valueOf(id), new SharedPreferencesUtils(login).get("login-user-id"));

		// Delivering the login result keeps tab 3 chosen and now shows the user screen in it.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertTrue(currentTab(main) instanceof UserInfoActivity);
	}

	@Test
	public void startSendsLoginLogAndShowsRedDotForUnreadTips() {
		int id = backend.addUser("13900000002", "secret1");
		// Logged in before the start, so the start-up requests carry this id.
		new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).setLoginedState(id);
		backend.setUnreadTips(id, true);
		TabMainActivity main = startApp();
		Map<String, String> log = backend.loginLogs.get(0);
		assertEquals(String.valueOf(id), log.get("userId"));
		assertEquals("1.0", log.get("version"));
		View radio = main.findViewById(R.id.radio_button3);
		// The dot is the radio button's sibling in the same parent.
		View dot = ((ViewGroup) radio.getParent()).getChildAt(1);
		assertTrue(dot instanceof CircleView);
		assertEquals(View.VISIBLE, dot.getVisibility());
		// a small dot at the button's top right; the tab content keeps the height the footer leaves
		layout(main);
		// Right half and upper half of the button, which places the dot at its top right.
		assertTrue(dot.getLeft() > radio.getWidth() / 2 && dot.getRight() <= radio.getWidth());
		assertTrue(dot.getBottom() < radio.getHeight() / 2);
		View content = main.findViewById(android.R.id.tabcontent);
		// The tab content fills its parent less the footer, measured by the radio button's height.
		assertEquals(((View) content.getParent()).getHeight() - radio.getHeight(), content.getHeight());
	}

	@Test
	public void advertIsSavedThenShownOnTheNextStartAndOpensItsLink() throws Exception {
		TabMainActivity again = startAgainWithStoredAdvert();
		assertEquals(View.VISIBLE, again.findViewById(R.id.adLayout).getVisibility());
		again.findViewById(R.id.adview).performClick();
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(backend.adLink, open.getStringExtra("SourceUrl"));
		assertEquals(View.GONE, again.findViewById(R.id.adLayout).getVisibility());
	}

	@Test
	public void newerVersionOffersUpdateAndRejectsForeignApk() {
		backend.appVersion = "9.9";
		startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Declining the update stores check_number "1".
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1", new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).get("check_number"));

		// the download goes to the device's /sdcard, as on a phone
		new File("/sdcard/pellatra").mkdirs();
		TabMainActivity main = startApp();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		idle();
		// The downloaded file is not kept and no install activity starts.
		assertFalse(new File("/sdcard/pellatra/淘艺术.apk").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void versionsCompareByTheNumberOfEachPart() {
		// Installed 1.9 against offered 1.10: compared part by part as numbers, 10 beats 9, so an
		// update is offered, while as text "1.10" would sort before "1.9".
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.pellatra.app").versionName = "1.9";
		backend.appVersion = "1.10";
		startApp();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedUpdateDownloadClosesItsDialog() {
		backend.appVersion = "9.9";
		// a folder stands where the apk is written, so the file cannot be opened
		File apk = new File("/sdcard/pellatra/淘艺术.apk");
		apk.mkdirs();
		try {
			TabMainActivity main = startApp();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// The failed write must close the static progress dialog and start no install.
			assertFalse(TabMainActivity.dialog.isShowing());
			assertNull(shadowOf(main).getNextStartedActivity());
			apk.delete();

			// the network drops while the apk comes in
			startApp();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Dropping the network right after the download starts makes it fail, and the dialog
			// must close in this case too.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
			idle();
			assertFalse(TabMainActivity.dialog.isShowing());
		} finally {
			// Removes the folder so later tests can write the apk.
			apk.delete();
		}
	}

	@Test
	public void backTwiceOnTheIndexTabExits() {
		TabMainActivity main = startApp();
		InformationViewActivity index = currentTab(main);
		// The first back only warns with a toast; the second one finishes the tab.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(index.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
	}
}
