/*
 * Checks the personal section of a logged-in user. It covers my page built from the stub backend's
 * user, its rows opening web pages, logout, feedback, the update check and download, profile
 * editing with a city choice, and changing the avatar. myPage() runs first in each test because it
 * sets main and user, which later checks read. The helpers click(), answer() and popup() drive
 * screens as Android would: a click opens the next screen, a finished child's result is passed
 * back to its parent, and popups are read from the application.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.pellatra.app.personal.CheckUpdateActivity;
import com.pellatra.app.personal.FeedbackActivity;
import com.pellatra.app.personal.InfoActivity;
import com.pellatra.app.personal.SetUpActivity;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.stub.Backend;
import com.pellatra.stub.PersonalRoutes;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pellatra.app.activity.CityActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.personal.EditInfoActivity;
import com.pellatra.app.personal.ResultActivity;
import com.pellatra.app.view.CircleImageDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal section: InfoActivity from a tab through the page bridge (type 23), the rest from it. */
public class PersonalTest extends AppTest {

	/**
	 * Set by myPage(); the logout test reads its current tab.
	 */
	protected TabMainActivity main;
	/**
	 * The stub backend's record for the logged-in user. Tests change it to feed the page and read
	 * it to check what the app saved.
	 */
	protected Backend.User user;

	/** My page of a logged-in user, opened as the "me" page does. */
	protected InfoActivity myPage() {
		main = startApp();
		user = backend.user(loggedInUser(main));
		return open(currentTab(main), 23, "");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen that a click on {@code id} in {@code a} opens. */
	protected <T extends Activity> T click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs pending main-thread work first, so the screen the click starts has been recorded
		// before next() is asked for it.
		idle();
		return next(a);
	}

	/** Sends {@code child}'s result back to {@code parent}, as Android does when it finishes. */
	protected static void answer(Activity parent, Activity child) {
		// Passes the child's own intent as the request, together with the result code and data the
		// child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static PopupWindow popup() {
		// Popups are tracked on the application, so this returns the latest one, whatever screen
		// showed it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected static void writeImage(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Writes an 8 by 8 pixel JPEG at quality 90 and closes the file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void myPageShowsTheUserAndOpensItsRows() {
		InfoActivity info = myPage();
		// The user's fields change only after the page is built, so the checks below pass only if
		// the page shows them once the messages screen returns its result.
		user.showUserName = "小画";
		user.concernsCount = 3;
		user.adorerCount = 5;
		user.cityName = "上海";
		// Twelve unread messages should make the badge visible, with the count as its text.
		PersonalRoutes.unread.put(user.id, 12);
		info.findViewById(R.id.info_message).performClick();
		Intent messages = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(messages, Activity.RESULT_OK, null);
		idle();
		assertEquals("小画", text(info, R.id.nameId));
		assertEquals("3", text(info, R.id.concernsNumberId));
		assertEquals("5", text(info, R.id.fansNumberId));
		assertEquals("上海", text(info, R.id.btn_address));
		assertEquals(View.VISIBLE, info.findViewById(R.id.info_message_img).getVisibility());
		assertEquals("12", text(info, R.id.info_message_img));

		// rows and urls are parallel: the row at index i must open a NewWebView whose SourceUrl
		// ends with urls[i].
		int[] rows = { R.id.info_my_works, R.id.info_demand, R.id.focus, R.id.fans, R.id.info_message };
		String[] urls = { "personalCenter/artworks.htm", "demand/myDemand.htm", "personalCenter/concernsList.htm",
				"personalCenter/fansList.htm", "inquiry/loadListPage.htm" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			Intent row = shadowOf(info).getNextStartedActivity();
			assertEquals(NewWebView.class.getName(), row.getComponent().getClassName());
			assertTrue(row.getStringExtra("SourceUrl").endsWith(urls[i]));
		}
		// Pressing back on my page finishes it.
		pressBack(info);
		assertTrue(info.isFinishing());
	}

	@Test
	public void logoutAsksThenEndsTheLoginAndShowsTheIndex() {
		InfoActivity info = myPage();
		SetUpActivity set = click(info, R.id.info_set);
		// Moves away from tab 0, so the check at the end shows that logout returned the tabs to
		// it.
		main.getTabHost().setCurrentTab(3);
		set.findViewById(R.id.caozuo).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出?", ((TextView) ask.findViewById(R.id.alertMsg)).getText().toString());
		// Confirming sends the logout request, clears the stored login and finishes both the
		// settings screen and my page.
		ask.findViewById(R.id.okBtn).performClick();
		idle();
		assertFalse(new SharedPreferencesUtils(main).isLogined());
		assertTrue(set.isFinishing());
		assertTrue(info.isFinishing());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(backend.requests.toString().contains("/user/user/logout.htm"));
	}

	@Test
	public void feedbackIsStoredThenThanks() {
		FeedbackActivity feedback = click(click(myPage(), R.id.info_set), R.id.feedbackId);
		// With the text field empty, saving only shows a prompt toast and stores nothing.
		feedback.save(null);
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.et_feed)).setText("多些展览");
		// Once text is entered, saving posts it with the user's id, thanks the user and finishes
		// the screen.
		feedback.save(null);
		idle();
		assertEquals("多些展览", PersonalRoutes.feedbacks.get(0).get("content"));
		assertEquals(user.id, PersonalRoutes.feedbacks.get(0).get("userId"));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackWithAmpersandIsStoredWhole() {
		FeedbackActivity feedback = click(click(myPage(), R.id.info_set), R.id.feedbackId);
		((TextView) feedback.findViewById(R.id.et_feed)).setText("多些展览&讲座");
		// The assertion checks that the content arrives with the ampersand and the text after it
		// intact.
		feedback.save(null);
		idle();
		assertEquals("多些展览&讲座", PersonalRoutes.feedbacks.get(0).get("content"));
	}

	@Test
	public void checkUpdateShowsTheVersionOrUpgrades() {
		SetUpActivity set = click(myPage(), R.id.info_set);
		// A server version of 0.0 is not newer than the installed one, so only the version name
		// shows and the upgrade button stays hidden.
		backend.appVersion = "0.0";
		CheckUpdateActivity check = click(set, R.id.checkUpdateId);
		assertTrue(text(check, R.id.version).contains(check.getVersionName()));
		assertEquals(View.GONE, check.findViewById(R.id.toUpgrade).getVisibility());

		backend.appVersion = "99.0";
		// A higher version shows the upgrade button, and clicking it requests the apk, whose bytes
		// the stub serves.
		backend.apk = new byte[] { 'P', 'K', 3, 4 };
		check = click(set, R.id.checkUpdateId);
		assertEquals(View.VISIBLE, check.findViewById(R.id.toUpgrade).getVisibility());
		check.findViewById(R.id.toUpgrade).performClick();
		idle();
		assertTrue(backend.requests.toString().contains("/artshop-android.apk"));
	}

	@Test
	public void checkUpdateComparesVersionsByTheNumberOfEachPart() {
		SetUpActivity set = click(myPage(), R.id.info_set);
		// Version 1.9 against 1.10 is compared part by part as numbers: 10 is greater than 9, so
		// an upgrade is offered, whereas comparing as text would put 1.10 before 1.9.
		shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "1.9";
		backend.appVersion = "1.10";
		CheckUpdateActivity check = click(set, R.id.checkUpdateId);
		assertEquals(View.VISIBLE, check.findViewById(R.id.toUpgrade).getVisibility());
		check.findViewById(R.id.toUpgrade).performClick();
		idle();
		assertTrue(backend.requests.toString().contains("/artshop-android.apk"));
	}

	@Test
	public void upgradeProgressClosesWhenTheNetworkDrops() {
		SetUpActivity set = click(myPage(), R.id.info_set);
		backend.appVersion = "99.0";
		// A 64 KiB apk is served, and the active network is set to none before the looper runs, so
		// the download meets a lost connection; the progress dialog must then be closed.
		backend.apk = new byte[64 * 1024];
		CheckUpdateActivity check = click(set, R.id.checkUpdateId);
		check.findViewById(R.id.toUpgrade).performClick();
		shadowOf((ConnectivityManager) check.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editDetailsAndCityAreSaved() {
		InfoActivity info = myPage();
		EditInfoActivity edit = click(info, R.id.info_edit);
		((TextView) edit.findViewById(R.id.edit_nickname)).setText("画友");
		edit.findViewById(R.id.edit_sex).performClick();
		// Choosing the madam option in the sex popup is later saved as sex 2.
		popup().getContentView().findViewById(R.id.sex_madam_id).performClick();

		ResultActivity sign = click(edit, R.id.edit_signature);
		((TextView) sign.findViewById(R.id.et_text)).setText("只画山水");
		sign.findViewById(R.id.caozuo).performClick();
		// Lets the signature screen finish before its result is passed back.
		idle();
		answer(edit, sign);
		assertEquals("只画山水", text(edit, R.id.edit_signature));

		CityActivity city = click(edit, R.id.edit_address);
		((Spinner) city.findViewById(R.id.id_province)).setSelection(1);
		// Runs the work of the province selection, so the city spinner holds that province's
		// cities before one is chosen.
		idle();
		((Spinner) city.findViewById(R.id.id_city)).setSelection(1);
		city.findViewById(R.id.btn_confirm).performClick();
		answer(edit, city);
		// Province 1 then city 1 give 上海徐汇区 here, which is saved below as cityId 3104.
		assertEquals("上海徐汇区", text(edit, R.id.edit_address));

		edit.findViewById(R.id.caozuo).performClick();
		idle();
		// Saving writes the nickname, sex, signature and city to the stub user and sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("画友", user.userNick);
		assertEquals(2, user.sex);
		assertEquals("只画山水", user.signature);
		assertEquals(3104, user.cityId);
		answer(info, edit);
		// My page shows the address without its first two characters, 徐汇区 here.
		assertEquals("上海徐汇区".substring(2), text(info, R.id.btn_address));

		CityActivity again = click(click(info, R.id.info_edit), R.id.edit_address);
		// Reopening the city picker preselects the saved district.
		assertEquals("徐汇区", ((Spinner) again.findViewById(R.id.id_city)).getSelectedItem());
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		InfoActivity info = myPage();
		info.findViewById(R.id.picPath).performClick();
		// Choosing the album starts a pick intent; its result is a file URI of a JPEG written
		// here.
		popup().getContentView().findViewById(R.id.selectPhoto).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File album = new File(info.getCacheDir(), "album.jpg");
		writeImage(album);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

		// The picked image goes to a crop step with an output width of 200 px; the test writes the
		// crop's output file itself.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals(200, crop.getIntExtra("outputX", 0));
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(out.getPath()));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		// The cropped image is uploaded and its address stored as the user's headPic3; the message
		// argument shows that value on failure.
		assertTrue(user.headPic3, user.headPic3.startsWith("http://img.artshop.example/upload/"));

		// The avatar is drawn as a CircleImageDrawable once my page resumes.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		idle();
		assertTrue(((android.widget.ImageButton) info.findViewById(R.id.picPath)).getDrawable() instanceof CircleImageDrawable);
	}
}
