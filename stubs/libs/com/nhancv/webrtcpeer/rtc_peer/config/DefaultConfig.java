// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_peer.config;

import com.nhancv.webrtcpeer.rtc_peer.PeerConnectionClient.PeerConnectionParameters;

/** The default camera and peer connection settings of a video call. */
public class DefaultConfig {
    private static final int VIDEO_MAX_BITRATE_KBPS = 1000;

    public boolean isCaptureToTexture() {
        return true;
    }

    public boolean isUseCamera2() {
        return true;
    }

    public PeerConnectionParameters createPeerConnectionParams() {
        return new PeerConnectionParameters(true, VIDEO_MAX_BITRATE_KBPS);
    }
}
