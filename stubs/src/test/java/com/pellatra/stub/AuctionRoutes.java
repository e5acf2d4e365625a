package com.pellatra.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for auctions (AuctionActivity, BannerTemplateActivity,
 * PublishAuctionLevyActivity, PublishChatAuctionActivity). Each publish needs a logged-in user
 * and stores what was sent, with that user's id, in the stores below (emptied on reset):
 * auction specials by id (read back by auction/getAuctionById.htm, field names those of
 * bean/Auction), posters, levies by id (field names those of bean/AuctionLevy, read back by the
 * goods area's auctionLevy/getAuctionLevy.htm) and chat-auction lots.
 */
public final class AuctionRoutes {

    /** Auction specials by id: id, name, auctionDay, picUpload1, picUpload2, goodsRelates, userId. */
    public static final Map<Integer, Map<String, Object>> auctions = new ConcurrentHashMap<Integer, Map<String, Object>>();
    /** Posters: title, samllImg, bigImg, userId. */
    public static final List<Map<String, Object>> banners = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Levies by id: id, name, remarks, pics (the JSON text sent), size, userMobile, userId. */
    public static final Map<Integer, Map<String, Object>> levies = new ConcurrentHashMap<Integer, Map<String, Object>>();
    /** Chat-auction lots: groupId, name, pic (the JSON text sent), userId. */
    public static final List<Map<String, Object>> chatLots = new CopyOnWriteArrayList<Map<String, Object>>();

    private AuctionRoutes() {
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                auctions.clear();
                banners.clear();
                levies.clear();
                chatLots.clear();
            }
        });

        // GET id -> result: the special.
        b.route("/auction/getAuctionById.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> a = auctions.get(c.intParam("id", 0));
                return a == null ? Backend.fail("专场不存在") : Backend.ok(a);
            }
        });

        // POST id (0 = new), goodsRelates, name, auctionTime (days), picUpload1, picUpload2.
        b.route("/auction/doInsert.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> a = stored(c, "name", "goodsRelates", "picUpload1", "picUpload2");
                if (a == null) return Backend.fail("请先登录");
                int id = c.intParam("id", 0);
                a.put("id", auctions.containsKey(id) ? id : b.nextId("auction"));
                a.put("auctionDay", c.intParam("auctionTime", 0));
                auctions.put((Integer) a.get("id"), a);
                return Backend.ok();
            }
        });

        // POST title, samllImg, bigImg.
        b.route("/bannerTemplate/doInsert.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> m = stored(c, "title", "samllImg", "bigImg");
                if (m == null) return Backend.fail("请先登录");
                banners.add(m);
                return Backend.ok();
            }
        });

        // POST name, remarks, pics, userMobile, size.
        b.route("/auctionLevy/doInsert.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> m = stored(c, "name", "remarks", "pics", "userMobile", "size");
                if (m == null) return Backend.fail("请先登录");
                int id = b.nextId("auctionLevy");
                m.put("id", id);
                levies.put(id, m);
                return Backend.ok();
            }
        });

        // POST groupId, name, pic.
        b.route("/chatAuction/saveAuction.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                Map<String, Object> m = stored(c, "groupId", "name", "pic");
                if (m == null) return Backend.fail("请先登录");
                chatLots.add(m);
                return Backend.ok();
            }
        });
    }

    /** The named parameters and the logged-in user's id; null when nobody is logged in. */
    private static Map<String, Object> stored(Backend.Call c, String... fields) {
        if (c.userId() == null) return null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String f : fields) m.put(f, c.param(f));
        m.put("userId", c.userId());
        return m;
    }
}
