package com.zaltedex.paymax;

import android.util.Log;

/**
 * The SDK's log, under the tag "PaymaxSDK".
 */
public class PayLog {
    private static final String TAG = "PaymaxSDK";

    private PayLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
