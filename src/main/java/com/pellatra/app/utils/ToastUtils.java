/*
 * Shows a short toast with the given message in the given context.
 */
package com.pellatra.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 吐出框
	 */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
