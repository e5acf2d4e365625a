/*
 * Stand-in for the share service, which can't be had here. OnekeyShare.show runs this on the
 * platform being shared to and its ShareParams before the share is recorded in
 * ShareSDK.shared(), so whatever onShare changes is what the record holds.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
