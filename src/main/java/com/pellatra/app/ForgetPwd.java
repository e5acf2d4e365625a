/*
 * First step of password recovery: checks the entered mobile number, asks the server to send a
 * "forgot" verification code, and on success opens RetrievePwd with that number. onClick handles
 * both the next button and the back area, and httpCallBack takes the server reply.
 */
package com.pellatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.PellaTraEditText;

/**
 * 忘记密码
 *
 */

public class ForgetPwd extends HeaderBar implements android.view.View.OnClickListener, HttpRequestCallBack {
	private Button forgetNext;
	private PellaTraEditText forgetMobileId;
	/**
	 * Set to the latest created screen so other code can reach it; it is not cleared here.
	 */
	public static ForgetPwd instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		forgetNext = findViewById(R.id.forgetNext);
		forgetMobileId = findViewById(R.id.forget_mobile_id);
		forgetMobileId.rightClear();
		((TextView) this.findViewById(R.id.title)).setText(R.string.retrievePwd);
		titleLayout = this.findViewById(R.id.titleLayout);
        ListView listView = new ListView(this);   
        listView.addHeaderView(titleLayout);
        setCompoundDrawablePadding();
        init();
        forgetNext.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		leftAreaSetShow("true");
		instance = this;
	}
	private void setCompoundDrawablePadding() {
		forgetMobileId.setCompoundDrawablePadding(20);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){	
		case R.id.forgetNext:
			String mobile =  forgetMobileId.getText().toString();
	        if (StringUtils.isBlank(mobile)) {
		        alert("手机号不能为空");
	        } else if (!mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
	        	alert("手机号格式错误");
	        } else{
	        	WebUtils web = new WebUtils(this, "sendCode");
				web.execute(new String[]{"http://app.gallery.example/user/user/sendRegisterCode.htm?type="+"forgot"+"&mobile="+mobile, "GET"});
	        }
			break;
		case R.id.backLayout:
			finish();
			break;
		}
	}
	@Override
	public void httpCallBack(String result, String whichRequest) {
		   @SuppressWarnings("unchecked")
		JsonResponse<String> response = (JsonResponse<String>) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<String>>(){}.getType());
		   // The number is read again from the field when the reply arrives, so edits made while
		   // waiting are what RetrievePwd receives.
		   String mobile =  forgetMobileId.getText().toString();
		   if(response.isSuccess()){
		   Intent intent = new Intent();
		   intent.setClass(this, RetrievePwd.class);
		   intent.putExtra("mobile", mobile);
		   startActivity(intent);
		   overridePendingTransition(R.anim.translatein,R.anim.translateout);
		   }else{
			   ToastUtils.show(this, response.getErrorMessage());
		   }
	}
}
