/*
 * Collects a free-text suggestion and posts it to the server, closing the screen once the reply
 * reports success. save checks the text and sends it with a null request tag. httpCallBack handles
 * every reply the same way, without looking at the tag.
 */
package com.pellatra.app.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatra.app.R;
import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends HeaderBar implements HttpRequestCallBack {
    private EditText et_feed;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        
        titleLayout = findViewById(R.id.titleLayout);
        et_feed= findViewById(R.id.et_feed);
        ListView listview = new ListView(this);
        listview.addHeaderView(titleLayout);
        
        ((TextView)findViewById(R.id.title)).setText(R.string.feedback);

        init();
        leftAreaSetShow("true");
        onClickFeedback();
    }
    
    //点击退出
    public void onClickFeedback(){
        // The back button just finishes; any typed text is discarded.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    public void save(View view){
        String str = et_feed.getText().toString();
        // Input judged blank by StringUtils.isBlank only shows a prompt and sends nothing.
        // Otherwise the text goes out as the single form field content, encoded with
        // StringUtils.urlEncode.
        if(StringUtils.isBlank(str)){
            ToastUtils.show(this, "请输入您的建议");
        }else{
            WebUtils web = new WebUtils(this,null);
            web.execute(new String[] { "http://app.artshop.example/feedback/doInsert.htm", "POST","content="+StringUtils.urlEncode(str) });
        }
    }

    @Override
    public void httpCallBack(String result, String whichRequest) {
        JsonResponse<String> jsonResponse = (JsonResponse) JsonUtils.stringToJson(result, null);
        // A failed reply shows nothing and leaves the screen open with the text still in place, so
        // save can be pressed again. On success the custom slide animations are applied right
        // after finish.
        if(jsonResponse.isSuccess()){
        ToastUtils.show(this, "感谢您的反馈");
        finish();
        overridePendingTransition(R.anim.translatein, R.anim.translateout);
        }
    }
    
}
