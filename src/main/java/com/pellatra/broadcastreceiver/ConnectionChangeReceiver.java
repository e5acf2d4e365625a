/*
 * Shows a toast whenever a received broadcast finds no connected network. The intent's action is
 * not checked.
 */
package com.pellatra.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;

/**
 * 监听网络变化（下载更新时注册），网络断开时提示
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkUtils.isNetwork(context)) {
			ToastUtils.show(context, "网络连接已断开，请检查网络设置");
		}
	}
}
