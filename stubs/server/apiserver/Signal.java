// API server replacement (a stand-in for the app's backend, which can't be had): the video-call signalling socket.
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The signalling server of a video call (one-to-one, as a media server does it), on a loopback port of
 * its own: a-videocall hands out ws://127.0.0.1:port/signal. A side opens with translationInit (its output
 * channel and key from a-videocall), then registers that channel. "call" from one side rings the other
 * (incomingCall); its incomingCallResponse gives each side the answer to its offer (callResponse to the
 * caller, startCommunication to the other). ICE candidates go to the other side; stop or a closed socket
 * ends the talk on the other side (stopCommunication).
 */
final class Signal extends WebSocketServer {
    private final Store s;
    private final Map<WebSocket, String> names = new HashMap<>();   // socket -> its output channel
    private final Map<String, WebSocket> byName = new HashMap<>();
    private final Map<String, String> offers = new HashMap<>();     // caller channel -> its SDP offer

    Signal(Store s) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.s = s;
        setReuseAddr(true);
        setDaemon(true);
    }

    /** The URL of the running socket (starts it on first use). */
    String url() {
        for (int i = 0; i < 100 && getPort() == 0; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        return "ws://127.0.0.1:" + getPort() + "/signal";
    }

    private static void send(WebSocket ws, Object... kv) { if (ws != null && ws.isOpen()) ws.send(J.obj(kv).toString()); }

    /** The call that a channel "rtmp://host/vc/<channel>/<login>" belongs to, if open and [key] is its key. */
    private Store.Call call(String channelUrl, String key) {
        String[] p = channelUrl == null ? new String[0] : channelUrl.split("/");
        if (p.length < 2) return null;
        Store.Call c = s.calls.get(p[p.length - 2]);
        String login = p[p.length - 1];
        if (c == null || c.ended != 0 || (!c.caller.equals(login) && !c.callee.equals(login))) return null;
        return Store.md5(c.channel + login).substring(0, 16).equals(key) ? c : null;
    }

    /** The other side's channel of the call that the channel [name] belongs to. */
    private String other(String name) {
        String[] p = name.split("/");
        Store.Call c = p.length < 2 ? null : s.calls.get(p[p.length - 2]);
        if (c == null) return null;
        return name.substring(0, name.lastIndexOf('/') + 1) + (c.caller.equals(p[p.length - 1]) ? c.callee : c.caller);
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    @Override public void onMessage(WebSocket conn, String message) {
        JsonObject m;
        try { m = JsonParser.parseString(message).getAsJsonObject(); } catch (RuntimeException e) { return; }
        String id = m.has("id") ? m.get("id").getAsString() : "";
        synchronized (s) {
            String me = names.get(conn);
            switch (id) {
                case "translationInit": {
                    String ch = str(m, "translation");
                    boolean ok = call(ch, str(m, "key")) != null;
                    if (ok) names.put(conn, ch);
                    send(conn, "id", "translationInitResponse", "response", ok ? "accepted" : "rejected", "message", ok ? null : "Unknown channel or key");
                    break;
                }
                case "register": {
                    boolean ok = me != null && me.equals(str(m, "name"));
                    if (ok) byName.put(me, conn);
                    send(conn, "id", "registerResponse", "response", ok ? "accepted" : "rejected", "message", ok ? null : "Init the channel first");
                    break;
                }
                case "call": {
                    WebSocket callee = byName.get(str(m, "to"));
                    if (me == null || !me.equals(str(m, "from")) || callee == null) {
                        send(conn, "id", "callResponse", "response", "rejected", "message", "The other side is not connected");
                        break;
                    }
                    offers.put(me, str(m, "sdpOffer"));
                    send(callee, "id", "incomingCall", "from", me);
                    break;
                }
                case "incomingCallResponse": {
                    String from = str(m, "from");
                    WebSocket caller = from == null ? null : byName.get(from);
                    String offer = from == null ? null : offers.remove(from);
                    if (caller == null || offer == null) break;
                    if (!"accept".equals(str(m, "callResponse"))) {
                        send(caller, "id", "callResponse", "response", "rejected", "message", "The call was declined");
                        break;
                    }
                    send(caller, "id", "callResponse", "response", "accepted", "sdpAnswer", answer(offer));
                    send(conn, "id", "startCommunication", "sdpAnswer", answer(str(m, "sdpOffer")));
                    break;
                }
                case "onIceCandidate":
                    if (me != null) send(byName.get(other(me)), "id", "iceCandidate", "candidate", m.get("candidate"));
                    break;
                case "stop":
                    leave(conn);
                    break;
                default:
                    break;
            }
        }
    }

    private static String str(JsonObject m, String k) { return m.has(k) && !m.get(k).isJsonNull() ? m.get(k).getAsString() : null; }

    /** The media side's answer to an offer: the same media, this side taking the active role. */
    private static String answer(String offer) {
        return offer == null ? "" : offer.replace("a=setup:actpass", "a=setup:active");
    }

    private void leave(WebSocket conn) {
        String me = names.remove(conn);
        if (me == null) return;
        byName.remove(me, conn);
        offers.remove(me);
        send(byName.get(other(me)), "id", "stopCommunication");
    }

    /** A call closed through a-videocall: both sides still on the socket hear the end. */
    void ended(Store.Call c) {
        for (Map.Entry<WebSocket, String> e : new HashMap<>(names).entrySet()) {
            String[] p = e.getValue().split("/");
            if (p.length >= 2 && c.channel.equals(p[p.length - 2])) send(e.getKey(), "id", "stopCommunication");
        }
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (s) { leave(conn); }
    }

    @Override public void onError(WebSocket conn, Exception ex) { }

    @Override public void onStart() { }
}
