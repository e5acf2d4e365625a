/*
 * Stand-in for the share service, which can't be had here. OnekeyShare keeps what it was given
 * (title, title url, text, url and image url in a Platform.ShareParams; platform, customize
 * callback, listener). show() performs the share on the main thread (at once when called there,
 * otherwise posted to it, as the share screen would be): on the platform set with setPlatform, or
 * on Wechat.NAME when none was set (there is no chooser to pick from). It runs the
 * ShareContentCustomizeCallback on the Platform and those params, records them in
 * ShareSDK.shared(), and reports to the PlatformActionListener: onComplete, or onError /
 * onCancel when a test set ShareSDK.setOutcome(ShareSDK.Outcome.ERROR / CANCEL).
 * setSilent and disableSSOWhenAuthorize change nothing here.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {

    /** The action number handed to the listener; the app does not read it. */
    private static final int ACTION_SHARE = 0;

    /** What goes out; show() records it in ShareSDK.shared(). */
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        Runnable share = new Runnable() {
            @Override
            public void run() {
                perform(context);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            share.run();
        } else {
            new Handler(Looper.getMainLooper()).post(share);
        }
    }

    private void perform(Context context) {
        String name = platform != null ? platform : Wechat.NAME;
        Platform target = ShareSDK.getPlatform(context, name);

        if (customizeCallback != null) {
            customizeCallback.onShare(target, params);
        }
        ShareSDK.record(params);

        if (callback == null) {
            return;
        }
        switch (ShareSDK.getOutcome()) {
            case ERROR:
                callback.onError(target, ACTION_SHARE,
                        new RuntimeException("share stand-in: error outcome set by ShareSDK.setOutcome"));
                break;
            case CANCEL:
                callback.onCancel(target, ACTION_SHARE);
                break;
            default:
                callback.onComplete(target, ACTION_SHARE, new HashMap<String, Object>());
                break;
        }
    }
}
