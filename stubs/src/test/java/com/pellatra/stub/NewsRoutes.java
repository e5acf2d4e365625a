package com.pellatra.stub;

/** Stand-in endpoints for information / news; a later issue fills them. */
final class NewsRoutes {

    private NewsRoutes() {
    }

    static void register(Backend b) { }
}
