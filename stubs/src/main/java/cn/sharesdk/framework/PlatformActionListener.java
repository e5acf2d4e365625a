/*
 * Stand-in for the share service, which can't be had here. OnekeyShare.show reports the
 * outcome of a share here: onComplete unless a test chose otherwise with
 * ShareSDK.setOutcome(ShareSDK.Outcome.ERROR / CANCEL).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
