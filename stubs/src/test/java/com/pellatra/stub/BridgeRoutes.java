package com.pellatra.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for the page bridge (WebHeaderBar / AppInterfaces): the two category lists
 * the pages' category bars draw, and the share report MobUtils sends. Their state is here for
 * tests to read and set: {@link #ART_CATEGORIES}, {@link #KNOWLEDGE_TYPES} (lists of
 * {name, code}, refilled on reset) and {@link #SHARES} (the os value of each doShare.htm).
 */
public final class BridgeRoutes {

    /** Works categories answered by getArtCategory.htm. */
    public static final List<Map<String, String>> ART_CATEGORIES = new CopyOnWriteArrayList<Map<String, String>>();
    /** Knowledge types answered by knowledge/getType.htm. */
    public static final List<Map<String, String>> KNOWLEDGE_TYPES = new CopyOnWriteArrayList<Map<String, String>>();
    /** os of each share report: 1 failed, 2 done, 3 cancelled. */
    public static final List<String> SHARES = new CopyOnWriteArrayList<String>();

    private BridgeRoutes() {
    }

    static void register(Backend b) {
        b.onReset(new Runnable() {
            @Override
            public void run() {
                fill(ART_CATEGORIES, "国画", "1", "油画", "2", "书法", "3", "版画", "4", "雕塑", "5");
                fill(KNOWLEDGE_TYPES, "鉴赏", "11", "收藏", "12");
                SHARES.clear();
            }
        });
        // GET -> list: the works categories.
        b.route("/getArtCategory.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                return Backend.okList(new ArrayList<Map<String, String>>(ART_CATEGORIES));
            }
        });
        // GET -> list: the knowledge types.
        b.route("/knowledge/getType.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                return Backend.okList(new ArrayList<Map<String, String>>(KNOWLEDGE_TYPES));
            }
        });
        // GET os=1|2|3: kept in SHARES.
        b.route("/integral/doShare.htm", new Backend.Route() {
            @Override
            public Object handle(Backend.Call c) {
                SHARES.add(c.param("os"));
                return Backend.ok();
            }
        });
    }

    /** Replaces list with {name, code} pairs. */
    public static void fill(List<Map<String, String>> list, String... nameCode) {
        list.clear();
        for (int i = 0; i + 1 < nameCode.length; i += 2) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("name", nameCode[i]);
            m.put("code", nameCode[i + 1]);
            list.add(m);
        }
    }
}
