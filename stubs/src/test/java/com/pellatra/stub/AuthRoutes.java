package com.pellatra.stub;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoints for personal (type 3) and organisation (type 12) verification
 * (PersonAuthInfoActivity, OrgAuthInfoActivity, EditPersonAuthInfo, EditOrgAuthInfo). They
 * answer on every host; OrgAuthInfoActivity calls https://app.shop.example, which needs
 * {@link Backend#serveHttps(String)}. The applications are kept in {@link #AUTHS}.
 */
public final class AuthRoutes {

    /** Applications by id: the fields the app posted (bean/UserAuthInfo names), id and userId;
     * idcardPic1 and businessLicensePic as plain paths ("/upload/x.jpg"). */
    public static final Map<Integer, Map<String, String>> AUTHS = new ConcurrentHashMap<Integer, Map<String, String>>();

    /** When set, doInsert.htm and doUpdate.htm answer this text and store nothing (a reply the app cannot read). */
    public static volatile String reply;

    private static final Pattern PIC_PATH = Pattern.compile("\"pic_path\":\"([^\"]*)\"");

    private AuthRoutes() {
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                AUTHS.clear();
                reply = null;
            }
        });

        // POST type, shopName, connectName, connectMobile, idcard, and idcardPic1 (type 3) or
        // orgName, orgLegalName, businessLicensePic (type 12); pictures as the upload's JSON array.
        b.route("/userAuthInfo/doInsert.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                if (reply != null) return reply;
                Integer user = c.userId();
                if (user == null) return Backend.fail("请先登录");
                int id = b.nextId("auth");
                Map<String, String> auth = new LinkedHashMap<String, String>();
                auth.put("id", String.valueOf(id));
                auth.put("userId", String.valueOf(user));
                AUTHS.put(id, save(auth, c));
                return Backend.ok();
            }
        });

        // GET id -> result: the application (UserAuthInfo fields).
        b.route("/userAuthInfo/getAuth.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, String> auth = AUTHS.get(c.intParam("id", 0));
                return auth == null ? Backend.fail("认证信息不存在") : Backend.ok(auth);
            }
        });

        // POST id and the fields of doInsert: the user's own application is changed.
        b.route("/userAuthInfo/doUpdate.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                if (reply != null) return reply;
                Map<String, String> auth = AUTHS.get(c.intParam("id", 0));
                if (auth == null || !String.valueOf(c.userId()).equals(auth.get("userId"))) {
                    return Backend.fail("认证信息不存在");
                }
                save(auth, c);
                return Backend.ok();
            }
        });
    }

    private static Map<String, String> save(Map<String, String> auth, Backend.Call c) {
        for (String name : Arrays.asList("type", "shopName", "connectName", "connectMobile", "idcard",
                "idcardPic1", "orgName", "orgLegalName", "businessLicensePic")) {
            String v = c.param(name);
            if (v == null) continue;
            Matcher m = PIC_PATH.matcher(v);
            auth.put(name, m.find() ? m.group(1) : v);
        }
        return auth;
    }
}
