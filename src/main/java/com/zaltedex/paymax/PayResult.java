package com.zaltedex.paymax;

/**
 * How one payment ended.
 * code: one of the PaymaxSDK.CODE_* values (2000 paid, 4001 charge not JSON, 4002 charge
 * parameter wrong, 4003 no such channel, 4004 the user cancelled, 4005 the payment failed,
 * 4101-4103 WeChat not installed / not supporting pay / unknown WeChat error, 4201-4202 Alipay
 * result handling / connection failed, 4301 Lakala user number missing).
 * channel: the PaymaxSDK.CHANNEL_* the payment went to (-1 when there was none).
 * channelCode: the channel's own result code, 0 when the channel gave none.
 * msg: a message to show.
 */
public class PayResult {
    private final int code;
    private final int channel;
    private final int channelCode;
    private final String msg;

    private PayResult(int code, int channel, int channelCode, String msg) {
        this.code = code;
        this.channel = channel;
        this.channelCode = channelCode;
        this.msg = msg;
    }

    public static PayResult makeResult(int code, int channel, int channelCode, String msg) {
        return new PayResult(code, channel, channelCode, msg);
    }

    public int getCode() {
        return code;
    }

    public int getChannel() {
        return channel;
    }

    public String getMsg() {
        return msg;
    }
}
