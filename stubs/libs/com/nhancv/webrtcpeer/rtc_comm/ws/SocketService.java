// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_comm.ws;

/** The signalling channel: one web socket connection at a time. */
public interface SocketService {
    /** Opens a connection to {@code host} (a ws:// or wss:// URL) and reports its events to {@code callBack}. */
    void connect(String host, SocketCallBack callBack);

    void sendMessage(String message);

    /** Replaces the callback that receives the events of the current connection. */
    void setCallBack(SocketCallBack callBack);

    void close();
}
