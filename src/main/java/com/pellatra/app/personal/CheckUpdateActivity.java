/*
 * Shows whether the installed app is current and starts a download when the server has a newer
 * build. onCreate sets up the header and back button, then runs the inherited status check.
 * Tapping the upgrade button calls checkVersion, which asks for the version again under the
 * "isNeedCheckVesion" tag. httpCallBack sorts replies by tag. A reply with that tag is compared
 * with getVersionName and, when it is newer, launches updateVersionTask. Any other reply only
 * decides whether the up-to-date message or the upgrade button is shown.
 */
package com.pellatra.app.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pellatra.app.R;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.broadcastreceiver.ConnectionChangeReceiver;

/**
 * 检查更新
 */
public class CheckUpdateActivity extends HeaderBar implements HttpRequestCallBack,View.OnClickListener{
    protected static final String TAG = "HttpErrorRecieveDemo";
    private String onLineVersion;
    private TextView version;
    private Button toUpgrade;
    private String latestVersion;
    private ConnectionChangeReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);   
        titleLayout = findViewById(R.id.titleLayout);
        ListView listview = new ListView(this);
        listview.addHeaderView(titleLayout);
        ((TextView)findViewById(R.id.title)).setText(R.string.checkUpdate);
        version = findViewById(R.id.version);
        toUpgrade = findViewById(R.id.toUpgrade);

        init();

        //点击退出
        backLayout.setOnClickListener(this);
        toUpgrade.setOnClickListener(this);
        leftAreaSetShow("true");
        // Runs the inherited status lookup as soon as the screen opens, before the user taps
        // anything.
        checkUpdate(null);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toUpgrade:
            // The upgrade button does not download directly; it fetches the version again and
            // httpCallBack decides what to do.
            checkVersion();
            break;
            //点击退出
        case R.id.backLayout:
            finish();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void httpCallBack(String result, String whichRequest) {
        if("isNeedCheckVesion".equals(whichRequest)){
            JsonResponse<String> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, new TypeToken<JsonResponse<String>>() {
            }.getType());
            if (jsonResponse == null) {
                ToastUtils.show(this, "请求失败,或者解析返回数据错误 , result = " + result);
            } else {
                latestVersion = jsonResponse.getMessage();
                // The download starts only when compareVersion(latest, installed) is positive; an
                // equal or older server version does nothing, so the tap shows no effect.
                if(TabMainActivity.compareVersion(latestVersion, getVersionName())>0){
                    new updateVersionTask().execute(new String[]{"http://app.artshop.example/artshop-android.apk"});
                }
            }
        }else{
            // Every reply without the "isNeedCheckVesion" tag is treated as the status check and
            // parsed with a null type.
            JsonResponse<String> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, null);

            onLineVersion = jsonResponse.getMessage();
            // The argument order is the reverse of the branch above, with the local version first,
            // so a result of 0 or more counts as current. For example, local and online both
            // "1.2.0" give 0, which shows the message and hides the upgrade button.
            if (TabMainActivity.compareVersion(getLocalVersion(), onLineVersion) >= 0) {
                version.setText("您当前是最新版本，版本号为："+getLocalVersion()); 
                version.setVisibility(View.VISIBLE);
                toUpgrade.setVisibility(View.GONE);
            }else{
                version.setVisibility(View.VISIBLE);
                toUpgrade.setVisibility(View.VISIBLE);
            }

        }
    }
    
    @Override
    public void checkVersion() {
        WebUtils webUtils = new WebUtils(this,"isNeedCheckVesion");
        webUtils.execute(new String[]{"http://app.artshop.example/getAppVersion.htm?os=android","GET"});
        // The dialog is only set up here as a non-cancelable horizontal progress bar in the
        // inherited vDialog field; nothing in this method shows it.
        vDialog = new ProgressDialog(this);
        vDialog.setTitle("升级中..");
        vDialog.setCancelable(false);
        vDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

}
