package server;

/** Part of the stand-in server (see StubServer): the endpoints of the camera screens. */
class CameraApi {

    static void register(final StubServer s) {
    }
}
