package com.pellatra.stub;

/** Stand-in endpoints for goods and demands; a later issue fills them. */
final class GoodsRoutes {

    private GoodsRoutes() {
    }

    static void register(Backend b) { }
}
