package server;

/** Part of the stand-in server (see StubServer): the endpoints of the campus screens. */
class CampusApi {

    static void register(final StubServer s) {
    }
}
