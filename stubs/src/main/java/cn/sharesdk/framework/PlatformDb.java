/*
 * Stand-in for the share service, which can't be had here: the stored authorization of one
 * platform, as MobUtils.getThirdLoginUser reads it. No third-party login happens here, so a
 * platform's Db holds nothing but its name: every other value is null.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /** The platform's name (the spelling is the one the app calls). */
    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserName() {
        return get("userName");
    }

    public String getUserIcon() {
        return get("userIcon");
    }

    /** The stored value of key: none is stored here. */
    public String get(String key) {
        return null;
    }
}
