package com.pellatra.stub;

/** Stand-in endpoints for the personal centre; a later issue fills them. */
final class PersonalRoutes {

    private PersonalRoutes() {
    }

    static void register(Backend b) { }
}
