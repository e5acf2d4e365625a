/*
 * Stand-in for the share service, which can't be had here: only the platform name the app
 * uses (MobUtils sets it as the share platform and compares Platform.getName() with it).
 * Shares are recorded in ShareSDK.shared().
 */
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
