package com.pellatra.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for after-sales (RefundActivity, RefundInfoActivity, ProblemActivity).
 * State, emptied on reset: {@link #orders} (order serial to its goods, put there by a test),
 * {@link #refunds} (order item id to its stored request), {@link #problems} (appeals).
 */
public final class RefundRoutes {

    /** Order serial to its goods, each with the fields of the app's bean/OrdersGoodsRelation. */
    public static final Map<String, List<Map<String, Object>>> orders = new ConcurrentHashMap<String, List<Map<String, Object>>>();
    /** Order item id to its after-sales request, with the fields of the app's bean/RefundInfo. */
    public static final Map<Integer, Map<String, Object>> refunds = new ConcurrentHashMap<Integer, Map<String, Object>>();
    /** Appeals as posted: applyReason, imgUrl, refundMainId. */
    public static final List<Map<String, String>> problems = new CopyOnWriteArrayList<Map<String, String>>();

    private RefundRoutes() {
    }

    /** Puts one order item (id, name, price, count) into the order with that serial. */
    public static void addOrderGoods(String serial, int id, String name, String price, int count, String imgUrl) {
        Map<String, Object> g = new LinkedHashMap<String, Object>();
        g.put("id", id);
        g.put("ordersSerial", serial);
        g.put("relateName", name);
        g.put("price", price);
        g.put("count", count);
        g.put("imgUrl", imgUrl);
        if (!orders.containsKey(serial)) orders.put(serial, new ArrayList<Map<String, Object>>());
        orders.get(serial).add(g);
    }

    static void register(final Backend b) {
        b.onReset(new Runnable() {
            public void run() {
                orders.clear();
                refunds.clear();
                problems.clear();
            }
        });

        // GET ?orderSerial=: the order's goods.
        b.route("/refund/getRefundGoodsList.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                List<Map<String, Object>> goods = orders.get(String.valueOf(c.param("orderSerial")));
                return Backend.okList(goods == null ? new ArrayList<Map<String, Object>>() : goods);
            }
        });

        b.route("/ajaxRefundPriceCategory.htm", reasons("1", "未收到货", "2", "协商一致退款"));
        b.route("/ajaxRefundGoodsCategory.htm", reasons("11", "质量问题", "12", "商品与描述不符"));

        // POST price, type, reasonCode, info, imgUrl and either goodsIds + goodsCounts (space
        // separated) + orderSerial (a whole order) or ordersGoodsRelationId [+ id, deleteImageArr]
        // (one item): stores the request for each item.
        b.route("/refund/doInsert.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                if (c.user() == null) return Backend.fail("请先登录");
                String one = c.param("ordersGoodsRelationId");
                String ids = one != null ? one : String.valueOf(c.param("goodsIds"));
                String[] counts = String.valueOf(c.param("goodsCounts")).trim().split("\\s+");
                List<String> items = Arrays.asList(ids.trim().split("\\s+"));
                if (ids.trim().isEmpty()) return Backend.fail("请选择退款商品");
                for (int i = 0; i < items.size(); i++) {
                    Map<String, Object> r = new LinkedHashMap<String, Object>(c.params());
                    Map<String, Object> old = refunds.get(Integer.valueOf(items.get(i)));
                    r.put("id", old != null ? old.get("id") : b.nextId("refund"));
                    r.put("ordersGoodsRelationId", Integer.valueOf(items.get(i)));
                    if (one == null) r.put("count", counts[i]);
                    r.remove("goodsIds");
                    r.remove("goodsCounts");
                    refunds.put(Integer.valueOf(items.get(i)), r);
                }
                return Backend.okMessage("售后申请已提交");
            }
        });

        // GET ?ordersRelationGoodsId=: the stored request (imgUrl a string of JSON), or none; a
        // failure when nobody is logged in.
        b.route("/refundInfo/getRefundInfo.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                if (c.userId() == null) return Backend.fail("请先登录");
                return Backend.ok(refunds.get(c.intParam("ordersRelationGoodsId", 0)));
            }
        });

        // POST applyReason, imgUrl, refundMainId.
        b.route("/refundProblem/refundProblemApply.htm", new Backend.Route() {
            public Object handle(Backend.Call c) {
                problems.add(c.params());
                return Backend.okMessage("申诉已提交");
            }
        });
    }

    private static Backend.Route reasons(final String... codesAndNames) {
        return new Backend.Route() {
            public Object handle(Backend.Call c) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < codesAndNames.length; i += 2) {
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("code", codesAndNames[i]);
                    m.put("name", codesAndNames[i + 1]);
                    list.add(m);
                }
                return Backend.okList(list);
            }
        };
    }
}
