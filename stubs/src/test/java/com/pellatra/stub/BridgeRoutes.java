package com.pellatra.stub;

/** Stand-in endpoints for the page bridge (WebHeaderBar / AppInterfaces); a later issue fills them. */
final class BridgeRoutes {

    private BridgeRoutes() {
    }

    static void register(Backend b) { }
}
