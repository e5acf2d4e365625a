package com.pellatra.stub;

/** Stand-in endpoints for auctions; a later issue fills them. */
final class AuctionRoutes {

    private AuctionRoutes() {
    }

    static void register(Backend b) { }
}
