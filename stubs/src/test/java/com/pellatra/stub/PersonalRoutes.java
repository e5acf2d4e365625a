package com.pellatra.stub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for the personal centre (InfoActivity, EditInfoActivity, ResultActivity,
 * SetUpActivity, FeedbackActivity, CheckUpdateActivity and the avatar upload). They answer on
 * every host (the app calls them on app.gallery.example and app.artshop.example) and act on the
 * logged-in user; without one they fail.
 */
public final class PersonalRoutes {

    /** Unread messages by user id (getLoginUser's returnMap "size"); none when absent. */
    public static final Map<Integer, Integer> unread = new ConcurrentHashMap<Integer, Integer>();
    /** Feedback posted to feedback/doInsert.htm: userId, content. */
    public static final List<Map<String, Object>> feedbacks = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Provinces as bean/ProvinceCity fields (id, name, cityList of {id, name}). */
    static final List<Map<String, Object>> PROVINCES = Arrays.asList(
            place(11, "北京", place(1101, "东城区"), place(1102, "西城区")),
            place(31, "上海", place(3101, "黄浦区"), place(3104, "徐汇区")),
            place(44, "广东", place(4401, "广州"), place(4403, "深圳")));

    private PersonalRoutes() {
    }

    /** An endpoint acting on the logged-in user. */
    private abstract static class UserRoute implements Backend.Route {
        @Override
        public Object handle(Backend.Call c) throws Exception {
            Backend.User u = c.user();
            return u == null ? Backend.fail("请先登录") : handle(c, u);
        }

        abstract Object handle(Backend.Call c, Backend.User u);
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                unread.clear();
                feedbacks.clear();
            }
        });

        // GET -> result: the user; returnMap size: unread messages, as a string.
        b.route("/user/user/getLoginUser.htm", new UserRoute() {
            Object handle(Backend.Call c, Backend.User u) {
                Map<String, Object> m = Backend.ok(u.view());
                Integer n = unread.get(u.id);
                m.put("returnMap", java.util.Collections.singletonMap("size", String.valueOf(n == null ? 0 : n)));
                return m;
            }
        });

        // GET url (a dfs upload path), uploadType=1 -> the user's head pictures on img.artshop.example.
        b.route("/user/user/uploadCallback.htm", new UserRoute() {
            Object handle(Backend.Call c, Backend.User u) {
                String url = c.param("url");
                if (url == null || !url.endsWith(".jpg")) return Backend.fail("图片地址错误");
                String base = "http://img.artshop.example" + url.substring(0, url.length() - 4);
                u.headPic1 = base + ".jpg";
                u.headPic2 = base + "@100_100.jpg";
                u.headPic3 = base + "@200_200.jpg";
                u.headPic6 = base + "@60_60.jpg";
                return Backend.ok();
            }
        });

        // GET -> list: provinces with their cities.
        b.route("/getProvinceCity.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                return Backend.okList(PROVINCES);
            }
        });

        // POST userNick, sex, cityId and provinceId (both or neither).
        b.route("/user/user/updateUserInfo.htm", new UserRoute() {
            Object handle(Backend.Call c, Backend.User u) {
                String nick = c.param("userNick");
                if (nick != null && nick.length() > 20) return Backend.fail("用户昵称不能超过20字");
                u.userNick = nick;
                u.showUserName = nick == null || nick.isEmpty() ? u.showUserName : nick;
                u.sex = c.intParam("sex", 0);
                if (c.param("cityId") != null) {
                    Map<String, Object> p = find(PROVINCES, c.intParam("provinceId", 0));
                    Map<String, Object> city = p == null ? null : find(cities(p), c.intParam("cityId", 0));
                    if (city == null) return Backend.fail("城市错误");
                    u.provinceId = (Integer) p.get("id");
                    u.cityId = (Integer) city.get("id");
                    u.cityName = (String) city.get("name");
                    u.provinceCityName = p.get("name") + u.cityName;
                }
                return Backend.ok();
            }
        });

        // POST signature.
        b.route("/user/user/updateSignature.htm", new UserRoute() {
            Object handle(Backend.Call c, Backend.User u) {
                u.signature = c.param("signature");
                return Backend.ok();
            }
        });

        // POST des.
        b.route("/user/user/updateDes.htm", new UserRoute() {
            Object handle(Backend.Call c, Backend.User u) {
                u.des = c.param("des");
                return Backend.ok();
            }
        });

        // GET: ends the session.
        b.route("/user/user/logout.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                c.logout();
                return Backend.ok();
            }
        });

        // POST content -> stored in feedbacks.
        b.route("/feedback/doInsert.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                String content = c.param("content");
                if (content == null || content.trim().isEmpty()) return Backend.fail("请输入您的建议");
                Map<String, Object> f = new HashMap<String, Object>();
                f.put("userId", c.userId());
                f.put("content", content);
                feedbacks.add(f);
                return Backend.ok();
            }
        });

        // The installer CheckUpdateActivity downloads (the same bytes as app-android.apk).
        b.route("/artshop-android.apk", new Backend.Route() {
            public Object handle(Backend.Call c) {
                return b.apk;
            }
        });
    }

    private static Map<String, Object> place(int id, String name, Object... cities) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        if (cities.length > 0) m.put("cityList", Arrays.asList(cities));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cities(Map<String, Object> province) {
        return (List<Map<String, Object>>) province.get("cityList");
    }

    private static Map<String, Object> find(List<Map<String, Object>> places, int id) {
        for (Map<String, Object> p : places) if (((Integer) p.get("id")) == id) return p;
        return null;
    }
}
