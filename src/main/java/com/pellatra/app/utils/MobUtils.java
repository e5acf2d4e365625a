/*
 * Wraps ShareSDK. share configures and shows a one-key share dialog, getThirdLoginUser copies a
 * platform's stored login data into a ThirdUser, and deleteArtWork sends a delete request through
 * WebUtils. After a share ends, the listener sends a GET through a new WebUtils; the query value
 * and the request tag differ for error, completion and cancel.
 */
package com.pellatra.app.utils;

import android.app.Activity;
import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 第三方分享
 */
public class MobUtils {

    /**
     * Reset on every share and holds the Activity only weakly, so the reference alone does not
     * keep it in memory.
     */
    private static WeakReference<Activity> sharingActivity;

    /**
     * 第三方分享
     */
    public static void share(final Context context, String title, final String text, final String url, String imageUrl, final String id,
            String way) {
        OnekeyShare oks = new OnekeyShare();
        // The way values "qq", "wx" and "pyq" each fix one platform; any other value, including
        // null, leaves the platform unset.
        if ("qq".equals(way)) {
            oks.setPlatform(QQ.NAME);
        }
        if ("wx".equals(way)) {
            oks.setPlatform(Wechat.NAME);
        }
        if ("pyq".equals(way)) {
            oks.setPlatform(WechatMoments.NAME);
        }
        // Runs once a platform is picked. One platform gets the URL cleared and appended to the
        // text, another gets a fixed title, and the moments platform uses the text as its title.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, final Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setUrl(null);
                    paramsToShare.setText(text + url);
                }
                if ("QZone".equals(platform.getName())) {
                    paramsToShare.setTitle("示例画廊");
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setTitle(text);
                }
            }
        });

        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before the dialog is shown.
        sharingActivity = new WeakReference<Activity>((Activity) context);
        oks.setSilent(false);
        oks.disableSSOWhenAuthorize();
        // 回调
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                WebUtils web = new WebUtils(context, "share1");
                web.execute("http://app.gallery.example/integral/doShare.htm?os=1", "GET");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                WebUtils web = new WebUtils(context, "share2");
                web.execute("http://app.gallery.example/integral/doShare.htm?os=2", "GET");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                WebUtils web = new WebUtils(context, "share3");
                web.execute("http://app.gallery.example/integral/doShare.htm?os=3", "GET");
            }
        });
        // 分享的主标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // 分享的文字
        oks.setText(text);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // 分享的缩略图，如果使用了网络图片，只有在真机上才能显现
        oks.setImageUrl(StringUtils.isBlank(imageUrl) ? "http://res.gallery.example/rich/logo.png" : imageUrl);


        // Called last, after every setter and callback has been set on oks.
        oks.show(context);
    }

    /**
     * 获取第三方登录信息
     * 
     * @param name 平台名称
     */
    public static ThirdUser getThirdLoginUser(Context context, String name) {
        // Reads the platform's locally stored PlatformDb, so the values come from the last
        // authorisation kept for that platform.
        final Platform platform = ShareSDK.getPlatform(context, name);
        PlatformDb platDB = platform.getDb();

        ThirdUser user = new ThirdUser();
        user.setImageUrl(platDB.getUserIcon());

        System.out.println(platDB.getPlatformNname() + platDB.getUserId() + " =========" + platDB.get("unionid"));
        // 注意微信判断与手机qq的区别！微信得用unionid作为open_id
        if ("Wechat".equals(platDB.getPlatformNname())) {
            user.setOpenId(platDB.get("unionid"));
        } else {
            user.setOpenId(platDB.getUserId());
        }

        user.setUserName(platDB.getUserName());
        user.setPlateformName(platDB.getPlatformNname());

        return user;
    }

    public static void deleteArtWork(Context context, String id) {
        WebUtils web = new WebUtils(context, null);
        // id is appended to the query as given, and WebUtils gets null as its request tag.
        web.execute("http://app.gallery.example/user/personalCenter/delArtWorks.htm?id=" + id, "GET");
    }
}
