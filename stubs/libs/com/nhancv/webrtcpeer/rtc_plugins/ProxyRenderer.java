// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_plugins;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/** A video sink that passes frames on to a target that can be swapped or cleared at any time. */
public class ProxyRenderer implements VideoSink {
    private VideoSink target;

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (target != null) {
            target.onFrame(frame);
        }
    }
}
