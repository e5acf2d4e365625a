/*
 * Sets the title and initial icon state, then loads a partner page into the inherited web view. If
 * there is no network, it shows a toast instead and sets isRefresh. The next onResume clears that
 * flag and calls refresh once. resetNavigationmenu is callable from page scripts.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

/**
 * 模幻
 * @ClassName ThreeActivity
 */
public class ThreeActivity extends MainActivity {
	private boolean isRefresh = false;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView)findViewById(R.id.title)).setText("模幻");
		/*
		 * 设置图标初始状态
		 */
		resetImg();

		if(!NetworkUtils.isNetwork(this)){
			ToastUtils.show(this, "连接服务器失败，请检查您的网络");
			isRefresh = true;
		}else{
			loadUrl("http://www.partner.example/app/showObj.htm");
		} 
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(isRefresh){
			isRefresh = false;
			refresh();
		}
	}
	
    /**
     * JavaScript interface calls arrive off the UI thread, so the work is posted onto the web
     * view's message queue.
     */
    @JavascriptInterface
	public void resetNavigationmenu() {
		webview.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("==");
			}
		});
	}
}
