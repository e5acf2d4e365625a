/*
 * Edits a single text value for the screen that started it. The starting intent supplies the
 * title, the initial text, the caller's class name and a "type". Save posts the text as a
 * signature or as a description. When the request calls back, the text is returned under "content"
 * with result code 500 and the screen closes.
 */
package com.pellatra.app.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatra.app.R;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.WebUtils;

/**
 * 编辑个人信息
 */
public class ResultActivity  extends HeaderBar implements HttpRequestCallBack{
	private Intent startIntent ;
	private String callerClassName;

	protected EditText text;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startIntent = getIntent();
		setContentView(R.layout.result_content);
		((TextView) findViewById(R.id.title)).setText(startIntent.getStringExtra("title"));
		text = findViewById(R.id.et_text);
		text.setText(startIntent.getStringExtra("text"));
		// Used in httpCallBack as the result intent's component name.
		callerClassName = startIntent.getStringExtra("classUrl");
		init();
		leftAreaSetShow("true");
		rightAreaSetShow("true");
		rightAreaSet(1, R.string.save);
		resultOnClick();
		textChangedListener(text,30);
	}
	private void resultOnClick(){
		backLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		caozuo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// If type is neither "signature" nor "des", nothing is sent, so httpCallBack never
				// runs and the screen stays open.
				String type = startIntent.getStringExtra("type");
				WebUtils web = new WebUtils(ResultActivity.this,null);
				if("signature".equals(type)){
					web.execute(new String[]{"http://app.gallery.example/user/user/updateSignature.htm","POST","signature="+text.getText().toString()});
				}
				if("des".equals(type)){
					web.execute(new String[]{"http://app.gallery.example/user/user/updateDes.htm","POST","des="+text.getText().toString()});
				}
			}
		});
	}
	@Override
	public void httpCallBack(String result, String whichRequest) {
		Intent intent = new Intent();
		intent.setClassName(this, callerClassName);
		intent.putExtra("content", text.getText().toString());
		// Callers must look for result code 500 rather than RESULT_OK.
		setResult(500, intent);
		finish();
	}
}
