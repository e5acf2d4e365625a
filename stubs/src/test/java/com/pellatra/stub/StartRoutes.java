package com.pellatra.stub;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in endpoints for the app's start (TabMainActivity, LoginActivity, RegistActivity): the
 * login log, the "me" tab's red dot, the start-up advert, the version check and the apk
 * download. Their state lives on {@link Backend} so tests can read and set it:
 * loginLogs, unreadTips / setUnreadTips, adImageUrl / adLink / setAd / clearAd, appVersion, apk.
 */
final class StartRoutes {

    private StartRoutes() {
    }

    static void register(final Backend b) {
        // POST driverId, os, userId, version (app.gallery.example from TabMainActivity,
        // app.example from LoginActivity and RegistActivity).
        b.route("/generateAppLoginLog.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, String> log = new LinkedHashMap<String, String>();
                log.put("driverId", c.param("driverId"));
                log.put("os", c.param("os"));
                log.put("userId", c.param("userId"));
                log.put("version", c.param("version"));
                log.put("host", c.host());
                b.loginLogs.add(log);
                return Backend.ok();
            }
        });

        // POST userId: success when that user has unread tips.
        b.route("/system/is_show_tips.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Integer id = null;
                String p = c.param("userId");
                if (p != null) {
                    try {
                        id = Integer.valueOf(p.trim());
                    } catch (NumberFormatException e) {
                        id = null;
                    }
                }
                if (id == null) id = c.userId();
                if (id != null && b.unreadTips.contains(id)) return Backend.ok();
                return Backend.fail("没有新消息");
            }
        });

        // GET: list [image URL, link] of the current advert.
        b.route("/getAppAd.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                String image = b.adImageUrl;
                String link = b.adLink;
                if (image == null) return Backend.fail("没有广告");
                return Backend.okList(Arrays.asList(image, link == null ? "" : link));
            }
        });

        // GET ?os=android: message = the current version.
        b.route("/getAppVersion.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                return Backend.okMessage(b.appVersion);
            }
        });

        b.route("/app-android.apk", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                return b.apk;
            }
        });
    }
}
