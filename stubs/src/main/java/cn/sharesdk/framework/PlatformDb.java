/*
 * Stand-in for the share service, which can't be had here: the stored authorization of one
 * platform, as MobUtils.getThirdLoginUser reads it. No third-party login happens here, so a
 * platform's Db holds nothing but its name until a test fills it with put(key, value); the
 * getters read the keys "userId", "userName" and "userIcon", and get(key) any key (for
 * example "unionid"). ShareSDK.reset() empties every Db.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final String platformName;
    private final Map<String, String> values = new HashMap<String, String>();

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

    /** The stored value of key, or null when there is none. */
    public String get(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    /** Test hook: stores what a third-party login would have left here. */
    public void put(String key, String value) {
        synchronized (values) {
            values.put(key, value);
        }
    }
}
