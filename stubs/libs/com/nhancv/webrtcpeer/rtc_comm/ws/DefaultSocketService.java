// Stand-in for the nc-android-webrtcpeer library, which no package registry serves: only the members this project calls.
package com.nhancv.webrtcpeer.rtc_comm.ws;

import android.content.Context;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * SocketService over the Java-WebSocket client. Events arrive on the client's own thread and go
 * to the callback set at that moment, so a callback swapped in by setCallBack silences the old one.
 * Events of a connection that has been closed or replaced are dropped.
 */
public class DefaultSocketService implements SocketService {
    private static final String TAG = "DefaultSocketService";

    private volatile SocketCallBack callBack = new BaseSocketCallback();
    private volatile WebSocketClient client;

    public DefaultSocketService(Context context) {
    }

    @Override
    public synchronized void connect(String host, SocketCallBack callBack) {
        close();
        setCallBack(callBack);
        URI uri;
        try {
            uri = URI.create(host);
        } catch (RuntimeException e) {
            this.callBack.onError(e);
            return;
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (DefaultSocketService.this.client == this) DefaultSocketService.this.callBack.onOpen(handshake);
            }

            @Override
            public void onMessage(String message) {
                if (DefaultSocketService.this.client == this) DefaultSocketService.this.callBack.onMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (DefaultSocketService.this.client == this) DefaultSocketService.this.callBack.onClose(code, reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                if (DefaultSocketService.this.client == this) DefaultSocketService.this.callBack.onError(ex);
            }
        };
        client.connect();
    }

    /** Sends over the open connection; a message given while no connection is open is dropped. */
    @Override
    public synchronized void sendMessage(String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        } else {
            Log.w(TAG, "sendMessage: no open connection, dropped " + message);
        }
    }

    @Override
    public void setCallBack(SocketCallBack callBack) {
        this.callBack = callBack != null ? callBack : new BaseSocketCallback();
    }

    @Override
    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
