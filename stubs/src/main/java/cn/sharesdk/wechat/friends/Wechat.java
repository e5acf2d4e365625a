/*
 * Stand-in for the share service, which can't be had here: only the platform name the app
 * uses (MobUtils sets it as the share platform and compares third-login names with it).
 * Shares are recorded in ShareSDK.shared().
 */
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
