package server;

/** Part of the stand-in server (see StubServer): the endpoints of the learning screens. */
class LearningApi {

    static void register(final StubServer s) {
    }
}
