// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_comm.ws;

import org.java_websocket.handshake.ServerHandshake;

/** Receives the events of the signalling web socket. */
public interface SocketCallBack {
    void onOpen(ServerHandshake serverHandshake);

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError(Exception e);
}
