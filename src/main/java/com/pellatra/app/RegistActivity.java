/*
 * Drives phone-number registration. sendRegisterCode and registe validate the form and start
 * WebUtils requests, each tagged with a name that comes back to httpCallBack, which picks the next
 * step. Sending a code takes two requests: first getRandomNum, then sendRegisterCode signed with
 * an MD5 built from that reply. A successful send starts a 60-second resend countdown. A
 * successful registe chains straight into a login with the same mobile and password; a successful
 * login stores the user id, posts a login log and finishes the screen. Any response that is not a
 * success shows its error message as a toast.
 */
package com.pellatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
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
import com.pellatra.app.utils.MD5;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.PellaTraEditText;

public class RegistActivity extends HeaderBar implements HttpRequestCallBack,View.OnClickListener {
    /**
     * Form inputs bound in onCreate. httpCallBack reads mobileId and pwdId again, so later steps
     * use whatever text is in the fields when each reply arrives.
     */
    private EditText mobileId;
    private EditText vailId;
    private PellaTraEditText pwdId;
    /**
     * Created in onCreate on the main thread and used only to drive the resend countdown.
     */
    private Handler handler;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ((TextView)findViewById(R.id.title)).setText(R.string.registText);
        mobileId = findViewById(R.id.regist_mobile_id);
        vailId = findViewById(R.id.regist_vail_id);
        pwdId = findViewById(R.id.regist_pwd_id);
        pwdId.passwordToggle();
        textView = findViewById(R.id.text_send_result);
        // Kept hidden until a code has been sent; httpCallBack fills it and shows it.
        textView.setVisibility(View.INVISIBLE);
        handler = new Handler();
        titleLayout = findViewById(R.id.titleLayout);
        final ListView lv = new ListView(this);
        lv.addHeaderView(titleLayout);
        setCompoundDrawablePadding();
        init();
        // Both header clicks land in onClick, which tells them apart by view id.
        caozuo.setOnClickListener(this);
        leftAreaSetShow("true");
        rightAreaSetShow("true");
        rightAreaSet(1, R.string.loginText);
        backLayout.setOnClickListener(this);
    }

    // 设置图片与文字的距离
    private void setCompoundDrawablePadding() {
        mobileId.setCompoundDrawablePadding(20);
        vailId.setCompoundDrawablePadding(20);
        pwdId.setCompoundDrawablePadding(20);
    }

    /**
     * Checks the number, then asks only for getRandomNum; the code request itself is sent from
     * httpCallBack once that reply arrives. The pattern accepts exactly 11 digits starting with
     * 13, 14, 15, 17 or 18, so 13812345678 passes and 12812345678 is rejected.
     */
    public void sendRegisterCode(View view) {
        String mobile = mobileId.getText().toString();
        if(StringUtils.isBlank(mobile)) {
            alert("手机号不能为空");
            return;
        }else if(!mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
            alert("手机号格式错误");
            return;
        }
        WebUtils web = new WebUtils(this,"getRandomNum");
        web.execute("http://app.example/user/user/getRandomNum.htm","GET");
    }
    public void registe(View view) {
        WebUtils web = new WebUtils(this,"registe");
        StringBuilder sb = new StringBuilder();
        String mobile = mobileId.getText().toString();
        if(StringUtils.isBlank(mobile)) {
            alert("手机号不能为空");
            return;
        }else if(!mobile.matches("^(13|15|18|14|17)[0-9]{9}$")) {
            alert("手机号格式错误");
            return;
        }
        String registCode = vailId.getText().toString();
        if(StringUtils.isBlank(registCode)) {
            alert("验证码不能为空");
            return;
        }
        String password = pwdId.getText().toString();
        // Length must be 6 to 12 characters inclusive: abc123 (6) passes, while abc12 (5) or a
        // 13-character password is rejected.
        if(StringUtils.isBlank(password) || password.length() > 12 || password.length() < 6) {
            alert("密码不能为空,"+"且长度6-12位");
            return;
        }
        String registerSrcItem = "android";
        // User-typed values are URL-encoded, and registerSrcItem is a fixed literal added as is,
        // giving a body like
        // password=...&mobile=13812345678&registCode=...&registerSrcItem=android.
        sb.append("password="+StringUtils.urlEncode(password)+"&mobile="+StringUtils.urlEncode(mobile)+"&registCode="+StringUtils.urlEncode(registCode)+"&registerSrcItem="+registerSrcItem);
        web.execute("http://app.example/user/user/doRegister.htm","POST",sb.toString());
    }

    @Override
    public void httpCallBack(String result, String whichRequest) {
        // Every reply, whatever its tag, is parsed as JsonResponse<User>, and the tag then selects
        // at most one branch below.
        JsonResponse<User> response = (JsonResponse<User>) JsonUtils.stringToJson(result,
                new TypeToken<JsonResponse<User>>() {
                }.getType());
        // Read from the field now rather than reused from earlier validation, so editing the
        // number between steps changes what is sent.
        String mobile = mobileId.getText().toString();
        if (response.isSuccess()) {
            if("getRandomNum".equals(whichRequest)) {
                WebUtils web = new WebUtils(this,"sendRegisterCode");
                // The signature is the MD5 of the mobile followed by the message returned by
                // getRandomNum; for example, mobile 13812345678 and message 4821 hash the string
                // 138123456784821.
                String m = MD5.encode(mobile + response.getMessage());
                web.execute("http://app.example/user/user/sendRegisterCode.htm"+"?mobile=" + mobile +
                        "&type=register" +
                        "&m=" +m, "GET");
            }
            if("sendRegisterCode".equals(whichRequest)) {
                ToastUtils.show(this, "发送成功");
                textView.setText(getString(R.string.send_prompted).replace("#", mobile));
                textView.setVisibility(View.VISIBLE);
                final Button button = findViewById(R.id.btn_send_registe_code);
                // Runs at once, then reposts itself every second. i starts at 60 and is
                // decremented after being shown, so the button reads 60 down to 0 over 61 runs.
                // When i reaches -1 the button is re-enabled and the chain stops.
                handler.postDelayed(new Runnable() {
                    int i = 60;
                    @Override
                    public void run() {
                        button.setText(i-- +"后重新获取");
                        button.setEnabled(false);
                        button.setBackgroundResource(R.drawable.button_disable);
                        if(i == -1) {
                            button.setText("点击获取验证码");
                            button.setEnabled(true);
                            button.setBackgroundResource(R.drawable.button_radius);
                        }else {
                            handler.postDelayed(this,1000);
                        }
                    }
                }, 0);
            }
            // Reached only after a successful registe, whose branch below sends the request tagged
            // login.
            if("login".equals(whichRequest)) {
                ToastUtils.show(this,"登录成功");
                User user = response.getResult();
                SharedPreferencesUtils share = new SharedPreferencesUtils(this);
                share.setLoginedState(user.getId());
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                WebUtils web = new WebUtils(this,"appLoginLog");
                String versionName = getVersionName();
                // The login log body carries the device id, a fixed os=android, the user id just
                // stored and the app version.
                String s = "driverId="+imei+"&os=android&userId="+share.getLoginUserId()+"&version="+versionName;
                web.execute("http://app.example/generateAppLoginLog.htm","POST",""+s);
                TabMainActivity.callFooterButton(3);
                finish();
            }
            if("registe".equals(whichRequest)) {
                ToastUtils.show(this,"注册成功");
                // Logs in with the mobile and password just registered, read again from the fields
                // and URL-encoded.
                String data = "userName="+StringUtils.urlEncode(mobileId.getText().toString())+"&password="+StringUtils.urlEncode(pwdId.getText().toString());
                String url = "http://app.example/user/user/doLogin.htm";
                WebUtils web = new WebUtils(this,"login");
                web.execute(url,"POST",data);
            }
        } else {
            // Any failure, including one from the appLoginLog request, only shows the server's
            // error message.
            ToastUtils.show(this, response.getErrorMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // caozuo closes this screen and opens LoginActivity, backLayout only closes it, and other
        // ids are ignored.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.caozuo:
                finish();
                intent.setClass(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
