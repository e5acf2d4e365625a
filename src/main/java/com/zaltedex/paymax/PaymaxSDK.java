/*
 * Entry point for starting a payment. pay asks PayFactory for a channel-specific Pay built from
 * the charge, keeps it in the static mPay and starts it on the given activity. When no Pay can be
 * built, the callback gets an immediate channel error and mPay is cleared. Result codes follow
 * offset chains from 4001.
 */
package com.zaltedex.paymax;

import android.app.Activity;

import com.zaltedex.paymax.pay.Pay;

public class PaymaxSDK {
    public static final int CODE_SUCCESS              = 2000;//支付成功
    public static final int CODE_ERROR_CHARGE_JSON    = 4001;//json 格式非法
    /**
     * Each +1 step gives 4002, 4003, 4004 and 4005 down to CODE_ERROR_FAIL.
     */
    public static final int CODE_ERROR_CHARGE_PARAMETER= CODE_ERROR_CHARGE_JSON+1;//  charge JSON 参数错误
    public static final int CODE_ERROR_CHANNEL        = CODE_ERROR_CHARGE_PARAMETER+1;//无此渠道
    public static final int CODE_FAIL_CANCEL          = CODE_ERROR_CHANNEL +1;//用户取消支付
    public static final int CODE_ERROR_FAIL           = CODE_FAIL_CANCEL +1;//支付结果失败

    /**
     * 4005 + 96 gives 4101, followed by 4102 and 4103.
     */
    public static final int CODE_ERROR_WX_NOT_INSTALL   = CODE_ERROR_FAIL +96;//未安装微信
    public static final int CODE_ERROR_WX_NOT_SUPPORT_PAY   = CODE_ERROR_WX_NOT_INSTALL +1;
    public static final int CODE_ERROR_WX_UNKNOW   = CODE_ERROR_WX_NOT_SUPPORT_PAY +1;

    /**
     * 4103 + 98 gives 4201, then 4202; the next constant adds 99 to reach 4301.
     */
    public static final int CODE_ERROR_ALI_DEAL              = CODE_ERROR_WX_UNKNOW  +98;//ali 交易结果处理异常
    public static final int CODE_ERROR_ALI_CONNECT           = CODE_ERROR_ALI_DEAL +1;//建立ali 交易连接失败

    public static final int CODE_ERROR_LAK_USER_NO_NULL= CODE_ERROR_ALI_CONNECT +99;

    public static final int CHANNEL_NOT_SUPPORT       =-1;//不支持的支付渠道
    public static final int CHANNEL_WX                 = 1;//支付渠道
    public static final int CHANNEL_ALIPAY            = 2;//支付渠道
    public static final int CHANNEL_LKL               = 4;//支付渠道

    /**
     * Holds the Pay from the latest successful start, or null after a channel failure.
     */
    protected static Pay mPay;

    /**
     * @param activity  为弹出 ALI 手机支付窗口提供
     * @param charge    Paymax 服务器返回的 charge,或者 charge 的json 字符串
     * @param callback  支付结果回调
     */
    public static void pay(Activity activity,String charge,PaymaxCallback callback){

        PayLog.i("PaymaxSDK version:"+ Version.VERSION);
        PayLog.d("Start Pay : "+charge);
        Pay pay= PayFactory.createPay(callback,charge);
        // The failure result goes to the callback synchronously, so callback must not be null.
        if(null==pay){
            callback.onPayFinished(PayResult.makeResult(CODE_ERROR_CHANNEL,CHANNEL_NOT_SUPPORT,0,"渠道错误"));
            mPay= null;
        } else{
            mPay= pay;
            pay.pay(activity);
        }
    }


}
