/*
 * Opens the auction index page in the inherited web view. Without a network it shows a toast and
 * sets isRefresh. Since onResume follows onCreate, refresh() then runs on the first resume, and
 * only once.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

/**
 * 拍卖界面
 * @ClassName: AuctionInfoActivity
 */
public class AuctionInfoActivity extends MainActivity {

	private boolean isRefresh = false;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!NetworkUtils.isNetwork(this)) {
			ToastUtils.show(this, "连接服务器失败，请检查您的网络");
			isRefresh = true;
		} else {
			loadUrl("http://app.galleryhub.example/auction/index.htm");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			refresh();
		}
	}
}
