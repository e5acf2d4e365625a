/*
 * Drives the account screens from the app's launcher under Robolectric: registration started from
 * the login screen or from a page bridge call, the forgot-password flow and the reset that follows
 * it. Each test types into fields and clicks, with idle() after each click so queued main-looper
 * work finishes. It then checks the backend's records (sent SMS codes, users, login logs), the
 * alert and toast texts, and which screens finished. Screens are reached with next(), which builds
 * whatever activity the previous screen started last, so the steps must follow the order a user
 * would take.
 */
package com.pellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pellatra.app.interfaces.WebHeaderBar;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.stub.Backend;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, forgot password, reset password. */
public class AccountsTest extends AppTest {
	/**
	 * The mobile number the tests register or reset; it passes the app's format check, unlike the
	 * malformed numbers in the refusal tests.
	 */
	private static final String MOBILE = "13912345678";

	/** The "me" tab of a logged-out app: the login screen. */
	private LoginActivity login(TabMainActivity main) {
		// radio_button3 selects the "me" tab; for a logged-out user that tab starts the login
		// screen, which next() builds from the started intent.
		main.findViewById(R.id.radio_button3).performClick();
		return next(main);
	}

	/**
	 * Sets the text directly, with no focus or key events, as if the user had finished typing it.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The idle after the click runs what the click posted to the main looper, so results are in
	 * place before the test checks anything.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Validation messages appear in the latest dialog's alertMsg view, while the tests read server
	 * refusals from toasts instead.
	 */
	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMsg)).getText().toString();
	}

	@Test
	public void registerFromLoginLogsInAndShowsMeTab() {
		TabMainActivity main = startApp();
		LoginActivity login = login(main);
		// caozuo on the login screen starts the registration screen.
		click(login, R.id.caozuo);
		RegistActivity reg = next(login);
		type(reg, R.id.regist_mobile_id, MOBILE);
		click(reg, R.id.btn_send_registe_code);
		// The backend keeps the last SMS code it sent for each mobile; the test reads it back as a
		// user would read the SMS, and it must have 6 characters.
		String code = backend.smsCodes.get(MOBILE);
		assertEquals(6, code.length());
		TextView sent = (TextView) reg.findViewById(R.id.text_send_result);
		assertEquals(View.VISIBLE, sent.getVisibility());
		assertTrue(sent.getText().toString().contains(MOBILE));
		TextView button = (TextView) reg.findViewById(R.id.btn_send_registe_code);
		// After a send, the button is disabled and shows a countdown that starts at 60.
		assertFalse(button.isEnabled());
		assertEquals("60后重新获取", button.getText().toString());

		type(reg, R.id.regist_vail_id, code);
		type(reg, R.id.regist_pwd_id, "secret12");
		click(reg, R.id.btn_registe);

		// A successful registration creates the user with the typed password and "android" as its
		// source. It stores the user id as the logged-in user in shared preferences and adds a
		// login log for it, so the last log entry names this user.
		Backend.User user = backend.userByMobile(MOBILE);
		assertEquals("secret12", user.password);
		assertEquals("android", user.registerSrcItem);
		assertEquals(String.valueOf(user.id), new SharedPreferencesUtils(reg).getLoginUserId());
		assertEquals(String.valueOf(user.id), backend.loginLogs.get(backend.loginLogs.size() - 1).get("userId"));
		assertTrue(reg.isFinishing());
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
	}

	/**
	 * Checks that & and + in a new password reach the backend unchanged and that registration
	 * still completes.
	 */
	@Test
	public void passwordWithAmpersandRegistersAndLogsIn() {
		LoginActivity login = login(startApp());
		click(login, R.id.caozuo);
		RegistActivity reg = next(login);
		type(reg, R.id.regist_mobile_id, MOBILE);
		click(reg, R.id.btn_send_registe_code);
		type(reg, R.id.regist_vail_id, backend.smsCodes.get(MOBILE));
		type(reg, R.id.regist_pwd_id, "ab&cd+12");
		click(reg, R.id.btn_registe);
		assertEquals("ab&cd+12", backend.userByMobile(MOBILE).password);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void forgotPasswordSetsNewPassword() {
		// The user must exist before the app starts, because the forgot screen refuses numbers
		// with no user.
		backend.addUser(MOBILE, "oldpass1");
		TabMainActivity main = startApp();
		LoginActivity login = login(main);
		click(login, R.id.tv_forget_pwd);
		ForgetPwd forget = next(login);
		type(forget, R.id.forget_mobile_id, MOBILE);
		click(forget, R.id.forgetNext);
		// The first code is kept so the test can show that the resend issues a different one.
		String first = backend.smsCodes.get(MOBILE);
		RetrievePwd retrieve = next(forget);
		assertTrue(((TextView) retrieve.findViewById(R.id.tv_retieve_password)).getText().toString().contains(MOBILE));
		View resend = retrieve.findViewById(R.id.btn_send_fogot_code);
		assertFalse(resend.isEnabled());
		// Resend starts disabled; advancing the main looper clock by 61 seconds, one past the
		// 60-second countdown, re-enables it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		click(retrieve, R.id.btn_send_fogot_code);
		String code = backend.smsCodes.get(MOBILE);
		assertNotEquals(first, code);

		// The field with id retrieve_mobile_id is the one that takes the SMS code on this screen.
		type(retrieve, R.id.retrieve_mobile_id, code);
		type(retrieve, R.id.retrieve_pwd_id, "newpass1");
		click(retrieve, R.id.btn_repwd);
		// A successful reset finishes both the reset screen and the forgot screen, leaving the
		// login screen on top.
		assertTrue(retrieve.isFinishing());
		assertTrue(forget.isFinishing());

		type(login, R.id.login_user_name_id, MOBILE);
		type(login, R.id.login_pwd_id, "oldpass1");
		// The old password is refused with a toast and login stays open. The new one finishes
		// login with RESULT_OK.
		click(login, R.id.btn_login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(login, R.id.login_pwd_id, "newpass1");
		click(login, R.id.btn_login);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/**
	 * Checks that & and = in a reset password reach the backend unchanged and can then be used to
	 * log in.
	 */
	@Test
	public void newPasswordWithAmpersandIsSetAndLogsIn() {
		backend.addUser(MOBILE, "oldpass1");
		LoginActivity login = login(startApp());
		click(login, R.id.tv_forget_pwd);
		ForgetPwd forget = next(login);
		type(forget, R.id.forget_mobile_id, MOBILE);
		click(forget, R.id.forgetNext);
		RetrievePwd retrieve = next(forget);
		type(retrieve, R.id.retrieve_mobile_id, backend.smsCodes.get(MOBILE));
		type(retrieve, R.id.retrieve_pwd_id, "new&pass=1");
		click(retrieve, R.id.btn_repwd);
		assertEquals("new&pass=1", backend.userByMobile(MOBILE).password);
		type(login, R.id.login_user_name_id, MOBILE);
		type(login, R.id.login_pwd_id, "new&pass=1");
		click(login, R.id.btn_login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksAndServerRefusals() {
		TabMainActivity main = startApp();
		WebHeaderBar page = currentTab(main);
		// Bridge type 24 from the main tab's page opens registration without going through the
		// login screen.
		bridge(page, () -> page.goNativeControllerView(24, ""));
		RegistActivity reg = next(page);
		// An empty mobile and one starting with 129 are both rejected by alerts before any
		// request, so no SMS code is recorded.
		click(reg, R.id.btn_send_registe_code);
		assertEquals("手机号不能为空", alertText());
		type(reg, R.id.regist_mobile_id, "12912345678");
		click(reg, R.id.btn_send_registe_code);
		assertEquals("手机号格式错误", alertText());
		assertTrue(backend.smsCodes.isEmpty());

		type(reg, R.id.regist_mobile_id, MOBILE);
		type(reg, R.id.regist_vail_id, "000000");
		// "12345" has 5 characters, one below the 6 to 12 range, so the alert comes before the
		// code is checked.
		type(reg, R.id.regist_pwd_id, "12345");
		click(reg, R.id.btn_registe);
		assertEquals("密码不能为空,且长度6-12位", alertText());
		type(reg, R.id.regist_pwd_id, "secret12");
		click(reg, R.id.btn_registe);
		// No code was sent for this number, so the backend refuses 000000: a toast, no user
		// created, and the screen stays open.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(backend.userByMobile(MOBILE));
		assertFalse(reg.isFinishing());
		// caozuo on the registration screen finishes it and starts the login screen.
		click(reg, R.id.caozuo);
		assertTrue(reg.isFinishing());
		assertTrue(next(reg) instanceof LoginActivity);
	}

	@Test
	public void forgotPasswordRefusals() {
		backend.addUser(MOBILE, "oldpass1");
		TabMainActivity main = startApp();
		LoginActivity login = login(main);
		click(login, R.id.tv_forget_pwd);
		ForgetPwd forget = next(login);
		// A 10-digit number fails the format check with an alert.
		type(forget, R.id.forget_mobile_id, "1391234567");
		click(forget, R.id.forgetNext);
		assertEquals("手机号格式错误", alertText());
		// A well-formed number with no user gets a toast and opens no next screen.
		type(forget, R.id.forget_mobile_id, "13800000001");
		click(forget, R.id.forgetNext);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivity());

		type(forget, R.id.forget_mobile_id, MOBILE);
		click(forget, R.id.forgetNext);
		RetrievePwd retrieve = next(forget);
		// Appending "0" gives a 7-character code that cannot match; the password stays unchanged
		// and the reset screen stays open.
		type(retrieve, R.id.retrieve_mobile_id, backend.smsCodes.get(MOBILE) + "0");
		type(retrieve, R.id.retrieve_pwd_id, "newpass1");
		click(retrieve, R.id.btn_repwd);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("oldpass1", backend.userByMobile(MOBILE).password);
		assertFalse(retrieve.isFinishing());
	}
}
