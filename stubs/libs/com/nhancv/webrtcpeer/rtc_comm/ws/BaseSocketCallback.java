// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_comm.ws;

import org.java_websocket.handshake.ServerHandshake;

/** A callback that ignores every event; subclasses override the events they need. */
public class BaseSocketCallback implements SocketCallBack {
    @Override
    public void onOpen(ServerHandshake serverHandshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }
}
