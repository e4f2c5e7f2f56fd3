package server;

/** Part of the stand-in server (see StubServer): the endpoints of the mine screens. */
class MineApi {

    static void register(final StubServer s) {
    }
}
