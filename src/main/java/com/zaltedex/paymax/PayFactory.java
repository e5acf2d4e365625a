package com.zaltedex.paymax;

import com.zaltedex.paymax.pay.ChannelPay;
import com.zaltedex.paymax.pay.Pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the Pay for a charge. The charge is a JSON object whose number "channel" names the
 * channel: PaymaxSDK.CHANNEL_WX (1), CHANNEL_ALIPAY (2) or CHANNEL_LKL (4). Any other or missing
 * channel, or a charge that is not a JSON object, gives null, which PaymaxSDK answers with 4003
 * "渠道错误".
 */
public class PayFactory {

    private PayFactory() {
    }

    public static Pay createPay(PaymaxCallback callback, String charge) {
        JSONObject json;
        try {
            json = new JSONObject(charge);
        } catch (JSONException | NullPointerException e) {
            PayLog.d("charge is not a JSON object: " + e);
            return null;
        }
        int channel = json.optInt("channel", PaymaxSDK.CHANNEL_NOT_SUPPORT);
        switch (channel) {
            case PaymaxSDK.CHANNEL_WX:
            case PaymaxSDK.CHANNEL_ALIPAY:
            case PaymaxSDK.CHANNEL_LKL:
                return new ChannelPay(callback, channel, json);
            default:
                PayLog.d("no such channel: " + json.opt("channel"));
                return null;
        }
    }
}
