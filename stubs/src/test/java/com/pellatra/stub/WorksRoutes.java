package com.pellatra.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for art works (PublishWorks, EditPublishWorks): publish, read and update
 * (the category list is BridgeRoutes'). Artworks are kept in {@link #works} by id, each a map
 * with the bean/ArtWorks field names; worksPic is kept as the JSON text the app sent. An update's
 * deletePics (a JSON array of image URLs) removes those pictures and their stored files.
 */
public final class WorksRoutes {

    /** Stored artworks by id (emptied on reset). */
    public static final Map<Integer, Map<String, Object>> works = new ConcurrentHashMap<Integer, Map<String, Object>>();

    private WorksRoutes() {
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                works.clear();
            }
        });

        // POST title, des, worksPic (JSON array), materialTypeParent; needs a logged-in user.
        b.route("/artworks/doPublish.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Integer user = c.userId();
                if (user == null) return Backend.fail("请先登录");
                Map<String, Object> w = new LinkedHashMap<String, Object>();
                w.put("id", b.nextId("works"));
                w.put("userId", user);
                w.put("status", 1);
                String error = apply(c, w);
                if (error != null) return Backend.fail(error);
                works.put((Integer) w.get("id"), w);
                return Backend.ok();
            }
        });

        // GET id -> result: the artwork.
        b.route("/artworks/getArtWorksMessage.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> w = works.get(c.intParam("id", 0));
                return w == null ? Backend.fail("作品不存在") : Backend.ok(w);
            }
        });

        // POST id, title, des, worksPic, deletePics, materialTypeParent; the owner only.
        b.route("/artworks/updateWorks.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> w = works.get(c.intParam("id", 0));
                if (w == null) return Backend.fail("作品不存在");
                if (!w.get("userId").equals(c.userId())) return Backend.fail("没有权限");
                Map<String, Object> edited = new LinkedHashMap<String, Object>(w);
                String error = apply(c, edited);
                if (error != null) return Backend.fail(error);
                String deletes = c.param("deletePics");
                if (deletes != null && !deletes.isEmpty()) {
                    List<String> urls = b.gson().fromJson(deletes, new TypeToken<List<String>>() { }.getType());
                    List<Map<String, Object>> pics = pics(b, (String) edited.get("worksPic"));
                    for (String url : urls) {
                        String path = url.replaceFirst("^https?://[^/]*", "");
                        b.files.remove(path);
                        for (Map<String, Object> p : new ArrayList<Map<String, Object>>(pics)) {
                            if (path.equals(p.get("pic_path"))) pics.remove(p);
                        }
                    }
                    edited.put("worksPic", b.gson().toJson(pics));
                }
                works.put((Integer) w.get("id"), edited);
                return Backend.ok();
            }
        });
    }

    /** Copies the form into w; an error message when a field is missing. */
    private static String apply(Backend.Call c, Map<String, Object> w) {
        String title = c.param("title");
        String pics = c.param("worksPic");
        if (title == null || title.trim().isEmpty()) return "作品标题不能为空";
        if (pics == null || !pics.trim().startsWith("[") || pics.trim().length() < 10) return "请上传作品图";
        w.put("title", title);
        w.put("des", c.param("des"));
        w.put("worksPic", pics);
        w.put("materialTypeParent", c.param("materialTypeParent"));
        return null;
    }

    /** The pictures of a worksPic text. */
    public static List<Map<String, Object>> pics(Backend b, String worksPic) {
        return b.gson().fromJson(worksPic, new TypeToken<List<Map<String, Object>>>() { }.getType());
    }
}
