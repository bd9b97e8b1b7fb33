package lib.webrtc;

public final class R {

    private R() {
    }
}
