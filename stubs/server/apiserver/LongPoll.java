// API server replacement (a stand-in for the app's backend, which can't be had): long-poll registration and the poll itself.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** a-lpool_init / a-lpollreg hand out {id, ts, url}; the client then polls url/id/ts on this same server. */
final class LongPoll {
    private static final long HOLD_MS = 8000;
    private final ApiServer a;
    private final Store s;

    LongPoll(ApiServer a) { this.a = a; this.s = a.store; }

    void register() {
        a.user("a-lpool_init", this::reg);
        a.user("a-lpollreg", this::reg);
    }

    private JsonObject reg(Req r) {
        Session ses = r.session;
        if (ses.pollId == null || !s.polls.containsKey(ses.pollId)) {
            ses.pollId = s.token(12);
            s.polls.put(ses.pollId, ses);
        }
        return J.obj("id", ses.pollId, "ts", String.valueOf(r.user.updSeq), "url", r.base() + "/lp");
    }

    void poll(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        long ts = 0;
        try { ts = Long.parseLong(parts.length > 1 ? parts[1] : "0"); } catch (NumberFormatException ignored) { }
        JsonObject out;
        synchronized (s) {
            Session ses = s.polls.get(parts[0]);
            User u = ses == null ? null : s.live(ses.login);
            if (u == null) out = J.obj("errno", 1, "error", "Register for long polling again", "ts", String.valueOf(ts), "updates", new JsonArray());
            else {
                if (ts > u.updSeq) ts = u.updSeq;  // a ts from an earlier server run
                long until = System.currentTimeMillis() + HOLD_MS;
                try {
                    while (u.updSeq <= ts && System.currentTimeMillis() < until && s.live(ses.login) == u) {
                        u.lastActive = Store.now();
                        s.wait(Math.max(1, until - System.currentTimeMillis()));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                JsonArray ups = new JsonArray();
                for (Object[] e : u.updates) if ((Long) e[0] > ts) ups.add((JsonObject) e[1]);
                u.lastActive = Store.now();
                out = J.obj("errno", 0, "ts", String.valueOf(u.updSeq), "updates", ups);
            }
        }
        ApiServer.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8), null);
    }
}
