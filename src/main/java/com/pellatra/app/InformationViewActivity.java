/*
 * A MainActivity page that loads the site's index URL when a network is available. Otherwise it
 * waits and calls refresh() on a later resume once the network is back. Pressing Back twice within
 * 2000 ms exits the app.
 */
package com.pellatra.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pellatra.app.utils.ExitApplicationUtils;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.SharedPreferencesUtils;
import com.pellatra.app.utils.ToastUtils;

public class InformationViewActivity extends MainActivity {
	private boolean isRefresh = false;
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up MainActivity's share field before anything else runs on this page.
		share = new SharedPreferencesUtils(this);
		String url = "http://app.gallery.example/index/index.htm";
		if(!NetworkUtils.isNetwork(this)){
			isRefresh = true;
		}else{
			loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the flag and current connectivity are checked, so a resume while still offline
		// keeps the flag set and the next resume tries again.
		if(isRefresh&&NetworkUtils.isNetwork(this)){
			isRefresh = false;
			refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private long exitTime = 0;//上次按返回键的时间
	// 按两次退出程序
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.show(getApplicationContext(), 
						"再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				ExitApplicationUtils.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
