package com.pellatra.stub;

/** Stand-in endpoints for person and organisation authentication; a later issue fills them. */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(Backend b) { }
}
