/*
 * Stand-in for the share service, which can't be had here: only the platform name the app
 * uses (MobUtils sets it as the share platform). Shares are recorded in ShareSDK.shared().
 */
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
