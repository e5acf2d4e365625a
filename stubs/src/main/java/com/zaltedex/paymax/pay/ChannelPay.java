/*
 * Payment stand-in: the payment channels (WeChat 1, Alipay 2, Lakala 4) are billing and can't
 * be had here. PayFactory hands this out for each of them; pay() opens nothing and takes no
 * money: it answers unpaid, as if the user cancelled, with
 * PayResult(code PaymaxSDK.CODE_FAIL_CANCEL = 4004, the charge's channel, channelCode 0,
 * "用户取消支付") on the main thread. No code path here answers paid.
 */
package com.zaltedex.paymax.pay;

import android.app.Activity;

import com.zaltedex.paymax.PayLog;
import com.zaltedex.paymax.PayResult;
import com.zaltedex.paymax.PaymaxCallback;
import com.zaltedex.paymax.PaymaxSDK;

import org.json.JSONObject;

public class ChannelPay extends Pay {

    public ChannelPay(PaymaxCallback callback, int channel, JSONObject charge) {
        super(callback, channel, charge);
    }

    @Override
    public void pay(Activity activity) {
        PayLog.d("payment stand-in: channel " + channel + " answers cancelled");
        finish(PayResult.makeResult(PaymaxSDK.CODE_FAIL_CANCEL, channel, 0, "用户取消支付"));
    }
}
