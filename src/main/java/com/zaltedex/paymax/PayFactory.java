package com.zaltedex.paymax;

import android.app.Activity;

import com.zaltedex.paymax.pay.ChannelPay;
import com.zaltedex.paymax.pay.Pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the Pay for a charge. The charge is a JSON object whose "channel" names the channel:
 * PaymaxSDK.CHANNEL_WX (1), CHANNEL_ALIPAY (2) or CHANNEL_LKL (4), as a number, as that number
 * in a string, or by name ("wx", "alipay", "lkl"). Any other or missing channel gives null,
 * which PaymaxSDK answers with 4003 "渠道错误". A charge that is not a JSON object gives a Pay
 * that answers 4001 (CODE_ERROR_CHARGE_JSON).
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
            return new ChargeErrorPay(callback);
        }
        int channel = channelOf(json.opt("channel"));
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

    private static int channelOf(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? (int) d : PaymaxSDK.CHANNEL_NOT_SUPPORT;
        }
        if (!(value instanceof String)) {
            return PaymaxSDK.CHANNEL_NOT_SUPPORT;
        }
        String name = ((String) value).trim().toLowerCase(java.util.Locale.ROOT);
        if ("wx".equals(name)) {
            return PaymaxSDK.CHANNEL_WX;
        }
        if ("alipay".equals(name)) {
            return PaymaxSDK.CHANNEL_ALIPAY;
        }
        if ("lkl".equals(name)) {
            return PaymaxSDK.CHANNEL_LKL;
        }
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return PaymaxSDK.CHANNEL_NOT_SUPPORT;
        }
    }

    /** The Pay of a charge that could not be read: it answers 4001 without paying. */
    private static final class ChargeErrorPay extends Pay {
        ChargeErrorPay(PaymaxCallback callback) {
            super(callback, PaymaxSDK.CHANNEL_NOT_SUPPORT, null);
        }

        @Override
        public void pay(Activity activity) {
            finish(PayResult.makeResult(PaymaxSDK.CODE_ERROR_CHARGE_JSON, PaymaxSDK.CHANNEL_NOT_SUPPORT, 0,
                    "charge 格式错误"));
        }
    }
}
