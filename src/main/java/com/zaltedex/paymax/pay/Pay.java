package com.zaltedex.paymax.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;

import org.json.JSONObject;

/**
 * One payment on one channel, made by PayFactory and started by PaymaxSDK.pay. It answers its
 * PaymaxCallback once, through finish, on the main thread.
 */
public abstract class Pay {
    protected final PaymaxCallback callback;
    protected final int channel;
    protected final JSONObject charge;

    protected Pay(PaymaxCallback callback, int channel, JSONObject charge) {
        this.callback = callback;
        this.channel = channel;
        this.charge = charge;
    }

    /** Starts the payment; activity is where a channel shows its payment screen. */
    public abstract void pay(Activity activity);

    /** Hands result to the callback on the main thread (at once when already there). */
    protected void finish(final PayResult result) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onPayFinished(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onPayFinished(result);
                }
            });
        }
    }
}
