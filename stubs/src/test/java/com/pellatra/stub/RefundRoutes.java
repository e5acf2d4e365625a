package com.pellatra.stub;

/** Stand-in endpoints for refunds; a later issue fills them. */
final class RefundRoutes {

    private RefundRoutes() {
    }

    static void register(Backend b) { }
}
