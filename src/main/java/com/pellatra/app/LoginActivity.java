/*
 * Signs the user in. Blank phone or password fields are rejected with a dialog. Otherwise the
 * URL-encoded pair is posted through WebUtils under the tag "login", and httpCallBack handles the
 * reply. On success it saves the returned user id, posts a login log with the device id, os, user
 * id and version name, then finishes with RESULT_OK. On failure it toasts the server's error
 * message. The title bar's right area is set up as a register button, which opens RegistActivity
 * and closes this screen.
 */
package com.pellatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.User;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;

/**
 * 登录：成功后记下用户 id、上报登录日志并返回 RESULT_OK
 */
public class LoginActivity extends HeaderBar implements HttpRequestCallBack, View.OnClickListener {
	private EditText userName;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		((TextView) findViewById(R.id.title)).setText(R.string.loginText);
		userName = findViewById(R.id.login_user_name_id);
		password = findViewById(R.id.login_pwd_id);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		caozuo.setOnClickListener(this);
		leftAreaSetShow("true");
		rightAreaSetShow("true");
		rightAreaSet(1, R.string.registText);
	}

	public void login() {
		String name = userName.getText().toString();
		String pwd = password.getText().toString();
		// Each check shows one dialog and returns before any request, so if both fields are blank
		// only the phone message appears.
		if (StringUtils.isBlank(name)) {
			alert("手机号不能为空");
			return;
		}
		if (StringUtils.isBlank(pwd)) {
			alert("密码不能为空");
			return;
		}
		// httpCallBack matches this "login" tag, so the tag and the check there must stay in step.
		WebUtils web = new WebUtils(this, "login");
		web.execute("http://app.example/user/user/doLogin.htm", "POST",
				"userName=" + StringUtils.urlEncode(name) + "&password=" + StringUtils.urlEncode(pwd));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void httpCallBack(String result, String whichRequest) {
		// The login-log request below calls back with "appLoginLog" and stops here.
		if (!"login".equals(whichRequest)) {
			return;
		}
		JsonResponse<User> response = (JsonResponse<User>) JsonUtils.stringToJson(result,
				new TypeToken<JsonResponse<User>>() {
				}.getType());
		// A reply that cannot be parsed ends silently, with no toast.
		if (response == null) {
			return;
		}
		if (response.isSuccess()) {
			ToastUtils.show(this, "登录成功");
			SharedPreferencesUtils share = new SharedPreferencesUtils(this);
			// Saved before the log request is built, since that request's body includes
			// share.getLoginUserId().
			share.setLoginedState(response.getResult().getId());
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			WebUtils web = new WebUtils(this, "appLoginLog");
			web.execute("http://app.example/generateAppLoginLog.htm", "POST",
					"driverId=" + telephonyManager.getDeviceId() + "&os=android&userId="
							+ share.getLoginUserId() + "&version=" + getVersionName());
			// Openers such as WebHeaderBar (request code 100) read RESULT_OK as a successful
			// login.
			setResult(RESULT_OK);
			finish();
		} else {
			ToastUtils.show(this, response.getErrorMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPwd.class));
			break;
		// Finishing after starting registration keeps the login screen off the back stack.
		case R.id.caozuo:
			startActivity(new Intent(this, RegistActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
