package server;

/** Part of the stand-in server (see StubServer): the endpoints of the order screens. */
class OrderApi {

    static void register(final StubServer s) {
    }
}
