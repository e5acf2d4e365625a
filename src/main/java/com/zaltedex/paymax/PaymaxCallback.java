package com.zaltedex.paymax;

/**
 * Receives the end of one PaymaxSDK.pay call, once. A channel answers on the main thread; the
 * "渠道错误" answer of PaymaxSDK itself comes on the thread that called pay.
 */
public interface PaymaxCallback {
    void onPayFinished(PayResult result);
}
