package com.pellatra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints for goods (PublishGoodsActivity, EditPublishGoods, PublishDemandActivity,
 * EditPublishDemand, LevyToGoodsActivity), on every host: the return-policy chips, the category
 * and deposit pages (each choice calls app.callBackData("name#code")), publishing and updating
 * auction lots and shop goods, reading one back, and reading an auction levy.
 *
 * <p>Lots and shop goods share one store, {@link #goods}, by id (demand/getGoodsMessage.htm reads
 * both); each entry holds the fields as sent, plus id, userId, kind ("auction" or "demand") and
 * isCanAuction ("1" for a new lot). Auction levies (name, remarks, pics as JSON text) are read
 * from {@link AuctionRoutes#levies}, which auctionLevy/doInsert.htm fills. Both are emptied on reset.
 */
public final class GoodsRoutes {

    /** Goods by id: the fields as sent. */
    public static final Map<Integer, Map<String, String>> goods = new ConcurrentHashMap<Integer, Map<String, String>>();
    /** Categories the category page offers: code, name. */
    public static final List<String[]> CATEGORIES = Arrays.asList(
            new String[] {"001", "书画"}, new String[] {"002", "瓷器"}, new String[] {"003", "玉石"});
    /** Return policies (ajaxGoodsReturnsType.htm): code, name. */
    public static final List<String[]> RETURNS_TYPES = Arrays.asList(
            new String[] {"1", "七天无理由退货"}, new String[] {"2", "不支持退货"});
    /** Deposits the template page offers. */
    public static final List<String> DEPOSITS = Arrays.asList("100", "500", "1000");

    private GoodsRoutes() {
    }

    static void register(final Backend b) {
        b.onReset(() -> {
            goods.clear();
        });

        // GET -> list [{code, name}]
        b.route("/ajaxGoodsReturnsType.htm", c -> Backend.okList(codeNames(RETURNS_TYPES)));

        // the category page: one link per category, answering "name#code"
        b.route("/category.htm", c -> {
            StringBuilder sb = new StringBuilder();
            for (String[] cat : CATEGORIES) sb.append(choice(cat[1] + "#" + cat[0], cat[1]));
            return page("分类", sb);
        });

        // the deposit page (type=3): one link per amount, answering "amount#amount"
        b.route("/auction/loadTemplateImage.htm", c -> {
            StringBuilder sb = new StringBuilder();
            for (String d : DEPOSITS) sb.append(choice(d + "#" + d, d + "元"));
            return page("保证金", sb);
        });

        // POST name, des, category, priceStart, priceRange, priceGuarantee, maxPrice, mainPic,
        // detailPics, freight, priceReserve, returnsType, bill, isJoin -> a new lot
        b.route("/auctionGoods/doPublishGoods.htm", c -> publish(b, c, "auction"));

        // POST name, des, category, price, mobile, mainPic, detailPics, stock, freight,
        // returnsType, bill, certificate -> new shop goods
        b.route("/demand/doPublishGoods.htm", c -> publish(b, c, "demand"));

        // GET id -> result: the goods (bean/Goods fields; detailPics a string of JSON)
        b.route("/demand/getGoodsMessage.htm", c -> {
            Map<String, String> g = goods.get(c.intParam("id", 0));
            return g == null ? Backend.fail("商品不存在") : Backend.ok(g);
        });

        // POST id and the publish fields, deleteImageArr (JSON list of photo URLs to drop)
        b.route("/auctionGoods/doUpdateGoods.htm", c -> update(b, c, "auction"));
        b.route("/demand/doUpdateGoods.htm", c -> update(b, c, "demand"));

        // GET id -> result: the levy (name, remarks, pics)
        b.route("/auctionLevy/getAuctionLevy.htm", c -> {
            Map<String, Object> l = AuctionRoutes.levies.get(c.intParam("id", 0));
            return l == null ? Backend.fail("征集不存在") : Backend.ok(l);
        });
    }

    private static Object update(Backend b, Backend.Call c, String kind) {
        Map<String, String> g = goods.get(c.intParam("id", 0));
        if (g == null || !kind.equals(g.get("kind"))) return Backend.fail("商品不存在");
        if (!String.valueOf(c.userId()).equals(g.get("userId"))) return Backend.fail("不能修改别人的商品");
        if ("auction".equals(kind) && !"1".equals(g.get("isCanAuction"))) return Backend.fail("拍品不能修改");
        g.putAll(c.params());
        g.remove("deleteImageArr");
        g.remove("mainPic");
        store(g, c.params());
        String gone = c.param("deleteImageArr");
        if (gone != null && gone.startsWith("[")) {
            for (JsonElement url : JsonParser.parseString(gone).getAsJsonArray()) {
                b.files.remove(url.getAsString().replaceFirst("^https?://[^/]+", ""));
            }
        }
        return Backend.ok();
    }

    /** Cover: the sent mainPic (a JSON list from the upload) or the detail photo of pic_type 1 / the first. */
    private static void store(Map<String, String> g, Map<String, String> sent) {
        String main = sent.get("mainPic");
        String detail = sent.get("detailPics");
        JsonArray pics = detail != null && detail.startsWith("[") ? JsonParser.parseString(detail).getAsJsonArray() : new JsonArray();
        if (main != null && main.startsWith("[")) {
            JsonArray m = JsonParser.parseString(main).getAsJsonArray();
            if (m.size() > 0) g.put("mainPic", m.get(0).getAsJsonObject().get("pic_path").getAsString());
        } else if (pics.size() > 0) {
            JsonElement cover = pics.get(0);
            for (JsonElement p : pics) {
                JsonElement t = p.getAsJsonObject().get("pic_type");
                if (t != null && "1".equals(t.getAsString())) cover = p;
            }
            pics.remove(cover);
            g.put("mainPic", cover.getAsJsonObject().get("pic_path").getAsString());
            g.put("detailPics", pics.toString());
        }
        for (String[] cat : CATEGORIES) if (cat[0].equals(g.get("category"))) g.put("categoryName", cat[1]);
    }

    private static Object publish(Backend b, Backend.Call c, String kind) {
        Integer user = c.userId();
        if (user == null) return Backend.fail("请先登录");
        Map<String, String> g = new LinkedHashMap<String, String>(c.params());
        int id = b.nextId("goods");
        g.put("id", String.valueOf(id));
        g.put("userId", String.valueOf(user));
        g.put("kind", kind);
        g.put("isCanAuction", "1");
        g.remove("mainPic");
        store(g, c.params());
        goods.put(id, g);
        return Backend.okMessage(String.valueOf(id));
    }

    private static List<Map<String, String>> codeNames(List<String[]> pairs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String[] p : pairs) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("code", p[0]);
            m.put("name", p[1]);
            list.add(m);
        }
        return list;
    }

    private static String choice(String data, String label) {
        return "<p><a href=\"javascript:app.callBackData('" + data + "')\">" + label + "</a></p>";
    }

    private static String page(String title, CharSequence body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }
}
