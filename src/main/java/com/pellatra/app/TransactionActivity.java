/*
 * Loads the ticket page into the inherited web view when a network is available. Otherwise it
 * shows a toast and sets isRefresh, so the next onResume clears the flag and calls refresh once.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

/**
 * 交易
 */
public class TransactionActivity  extends MainActivity{
	private boolean isRefresh = false;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!NetworkUtils.isNetwork(this)){
			ToastUtils.show(this, "连接服务器失败，请检查您的网络");
			isRefresh = true;
		}else{
			loadUrl("http://app.gallery.example/ticket/index.htm");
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
}
