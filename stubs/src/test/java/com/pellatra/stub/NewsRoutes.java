package com.pellatra.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoints for information / news (EachInfoActivity, InfoSiteActivity, InfoSearchActivity,
 * PublishScenePhotosActivity, PublishArtTopicActivity). The stores are public so that a test may put
 * exhibitions and search items there; every reset() empties them.
 */
public final class NewsRoutes {

    static final int PAGE_SIZE = 10;
    /**
     * Exhibitions as bean/Information fields (id, title, startTime, endTime, address, infoSpace,
     * visitCount, appImages) plus countryType, cityCode and appSearchType ("1" ongoing, "2" upcoming).
     */
    public static final List<Map<String, Object>> infos = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Scene photos as bean/InformationImg fields, oldest first. */
    public static final List<Map<String, Object>> scenePhotos = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Search items as bean/SearchResult fields (id, type, content). */
    public static final List<Map<String, Object>> searchItems = new CopyOnWriteArrayList<Map<String, Object>>();
    /** When set, a search answers success with no list field. */
    public static volatile boolean searchWithoutList;
    /** Art circle posts: circleId, title, images, userId. */
    public static final List<Map<String, String>> discusses = new CopyOnWriteArrayList<Map<String, String>>();

    private NewsRoutes() {
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                infos.clear();
                scenePhotos.clear();
                searchItems.clear();
                searchWithoutList = false;
                discusses.clear();
            }
        });

        // GET countryType, cityCode ("-1" any city), appSearchType (none: all), page -> list.
        b.route("/information/ajaxList.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> i : infos) {
                    if (matches(i, "countryType", c.param("countryType")) && (matches(i, "cityCode", c.param("cityCode"))
                            || "-1".equals(c.param("cityCode"))) && matches(i, "appSearchType", c.param("appSearchType"))) {
                        found.add(i);
                    }
                }
                return Backend.okList(page(found, c.intParam("page", 1)));
            }
        });

        // GET page -> list: the scene photos, newest first.
        b.route("/information/ajaxSceneImages.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(scenePhotos);
                Collections.reverse(all);
                return Backend.okList(page(all, c.intParam("page", 1)));
            }
        });

        // POST keyword -> list: the search items whose content holds it.
        b.route("/search/searchPageAjax.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                if (searchWithoutList) return Backend.ok();
                String keyword = c.param("keyword");
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> i : searchItems) {
                    if (keyword != null && String.valueOf(i.get("content")).contains(keyword)) found.add(i);
                }
                return Backend.okList(found);
            }
        });

        // POST des, informationId, picS (the uploaded pictures, [{"pic_path":..}]) -> one scene photo per picture.
        b.route("/information/publishScenePhotos.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Backend.User u = c.user();
                if (u == null) return Backend.fail("请先登录");
                List<String> pics = picPaths(c.param("picS"));
                if (pics.isEmpty()) return Backend.fail("请上传现场图片");
                for (String pic : pics) {
                    Map<String, Object> p = new LinkedHashMap<String, Object>();
                    p.put("informationId", c.intParam("informationId", 0));
                    p.put("picPath", pic);
                    p.put("des", c.param("des"));
                    p.put("createTime", new Date());
                    p.put("userId", u.id);
                    p.put("userNick", u.userNick);
                    p.put("headPic1", u.headPic1);
                    scenePhotos.add(p);
                }
                return Backend.ok();
            }
        });

        // POST circleId, title, images (as picS) -> the stored post.
        b.route("/addDiscuss.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Integer userId = c.userId();
                if (userId == null) return Backend.fail("请先登录");
                Map<String, String> d = new LinkedHashMap<String, String>(c.params());
                d.put("userId", String.valueOf(userId));
                discusses.add(d);
                return Backend.ok();
            }
        });
    }

    /** True when the wanted value is missing or equals the item's. */
    private static boolean matches(Map<String, Object> item, String key, String wanted) {
        return wanted == null || wanted.isEmpty() || wanted.equals(String.valueOf(item.get(key)));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** The "pic_path" values of the uploaded pictures the app sends on. */
    static List<String> picPaths(String picS) {
        List<String> l = new ArrayList<String>();
        if (picS == null) return l;
        Matcher m = Pattern.compile("\"pic_path\"\\s*:\\s*\"([^\"]+)\"").matcher(picS);
        while (m.find()) l.add(m.group(1));
        return l;
    }
}
