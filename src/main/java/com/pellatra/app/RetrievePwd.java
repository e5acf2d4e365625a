/*
 * Second step of password recovery. The screen receives the mobile number as the mobile intent
 * extra, lets the user enter the code and a new password, and posts them to changePassword. The
 * resend countdown starts as soon as the screen is created and again on each resend. Replies come
 * back to httpCallBack keyed by the tag given to WebUtils. A successful submit also finishes the
 * ForgetPwd screen when its static instance is set.
 */
package com.pellatra.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.bean.User;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 找回密码：输入验证码和新密码
 */
public class RetrievePwd extends HeaderBar implements HttpRequestCallBack,View.OnClickListener {
    private EditText retrieveCodeId;
    private EditText retrievePwdId;
    /**
     * Resend button, which countDown disables and relabels every second.
     */
    private Button btnSendValidCode;
    private Handler handler;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retrieve_password);
        retrieveCodeId = findViewById(R.id.retrieve_mobile_id);
        retrievePwdId = findViewById(R.id.retrieve_pwd_id);
        btnSendValidCode = findViewById(R.id.btn_send_fogot_code);
        handler = new Handler();
        ((TextView) findViewById(R.id.title)).setText(R.string.retrievePwd);
        titleLayout = findViewById(R.id.titleLayout);
        final ListView lv = new ListView(this);
        lv.addHeaderView(titleLayout);
        init();
        textView = findViewById(R.id.tv_retieve_password);
        // Puts the number from the intent into the prompt by replacing # in the send_prompted
        // string.
        textView.setText(getString(R.string.send_prompted).replace("#", getMobile()));
        setCompoundDrawablePadding();
        // The button starts locked for 60 seconds before any resend is allowed.
        countDown();
        backLayout.setOnClickListener(this);
        leftAreaSetShow("true");
    }

    // 设置图片与文字的距离
    private void setCompoundDrawablePadding() {
        retrieveCodeId.setCompoundDrawablePadding(20);
        retrievePwdId.setCompoundDrawablePadding(20);
    }

    /**
     * Resends with type=forgot for the intent's mobile, clears any code already typed and restarts
     * the countdown without waiting for the reply.
     */
    public void sendValidCode(View view) {
        WebUtils web = new WebUtils(this,"sendValidCode");
        String mobile = getMobile();
        web.execute("http://app.example/user/user/sendRegisterCode.htm"+"?mobile=" + mobile +
                "&type=forgot", "GET");
        retrieveCodeId.setText("");
        countDown();
    }

    /**
     * Posts a runnable that runs now and then every second, showing 60, 59, ... 0. Once i is
     * decremented to -1, the button text, state and background are restored and no further post is
     * made, about 60 seconds in all. Each call starts its own runnable with its own counter.
     */
    public void countDown() {
        handler.postDelayed(new Runnable() {
            int i = 60;
            @Override
            public void run() {
                btnSendValidCode.setText(i-- +"后重新获取");
                btnSendValidCode.setEnabled(false);
                btnSendValidCode.setBackgroundResource(R.drawable.button_disable);
                if(i == -1) {
                    btnSendValidCode.setText("点击获取验证码");
                    btnSendValidCode.setEnabled(true);
                    btnSendValidCode.setBackgroundResource(R.drawable.button_radius);
                }else {
                    handler.postDelayed(this,1000);
                }
            }
        }, 0);
    }
    /**
     * getStringExtra returns null when the screen was started without the mobile extra.
     */
    public String getMobile() {
        String mobile = getIntent().getStringExtra("mobile");
        return mobile;
    }
    public void submit(View view) {
        WebUtils web = new WebUtils(this,"submit");
        StringBuilder sb = new StringBuilder();
        String mobile = getMobile();
        String registCode = retrieveCodeId.getText().toString();
        String password = retrievePwdId.getText().toString();
        // Only blank input and more than 12 characters are rejected; there is no lower length
        // bound here.
        if(StringUtils.isBlank(password) || password.length() > 12) {
            alert("密码不能为空,"+"且长度不能大于12");
            return;
        }
        // Each value goes through encodeParam, so a null mobile is sent as an empty value.
        sb.append("password="+encodeParam(password)+"&mobile="+encodeParam(mobile)+"&registCode="+encodeParam(registCode));
        web.execute("http://app.example/user/user/changePassword.htm","POST",sb.toString());
    }
    @Override
    public void httpCallBack(String result, String whichRequest) {
        JsonResponse<User> response = (JsonResponse<User>) JsonUtils.stringToJson(result,
                new TypeToken<JsonResponse<User>>() {
                }.getType());
        if (response.isSuccess()) {
            if("sendValidCode".equals(whichRequest)) {
                ToastUtils.show(this, "发送成功");
            }
            if("submit".equals(whichRequest)) {
                ToastUtils.show(this,"密码重置成功");
                // Also closes the earlier step of the flow when its static instance is set, then
                // closes this screen.
                if(ForgetPwd.instance != null) {
                    ForgetPwd.instance.finish();
                }
                finish();
                translate();
            }
        }else {
            // A failure of either request only shows the error message, and the countdown keeps
            // running.
            ToastUtils.show(this,response.getErrorMessage());
        }
    }
    @Override
    public void onClick(View v) {
        // Both backLayout and back only close the screen.
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * URL-encodes as UTF-8 and turns null into an empty string, so a b&c becomes a+b%26c. Every
     * Java platform must support UTF-8, so the raw-value fallback is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
