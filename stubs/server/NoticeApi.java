package server;

/** Part of the stand-in server (see StubServer): the endpoints of the notice screens. */
class NoticeApi {

    static void register(final StubServer s) {
    }
}
