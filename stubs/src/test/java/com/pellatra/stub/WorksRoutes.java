package com.pellatra.stub;

/** Stand-in endpoints for art works (publish, edit, list); a later issue fills them. */
final class WorksRoutes {

    private WorksRoutes() {
    }

    static void register(Backend b) { }
}
