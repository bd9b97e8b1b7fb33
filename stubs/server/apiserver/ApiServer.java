// API server replacement (a stand-in for the app's backend, which can't be had): HTTP front, routing and session lookup.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API on 127.0.0.1: any path containing "/api/" is an API call named by the segment after it
 * (a-name, then key-value segments as parameters); "/lp/" is the long-poll URL, "/pic/", "/img/" and "/captcha/"
 * are images. API answers are always HTTP 200 with a JSON object.
 */
public final class ApiServer {
    interface H { JsonObject run(Req r) throws Exception; }

    /** Server works in progress: while set, every API call answers errno 1000 (as the real backend does during an update). */
    public static volatile boolean maintenance;

    private static final Set<String> SETS_COOKIE = Set.of("a-appauth", "a-logon", "a-register", "a-mountprof", "a-oauth_token");

    final Store store;
    final Views views;
    final Settings cfg;
    private final Map<String, H> handlers = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    Profiles profiles;
    Messages messages;
    private final LongPoll longPoll;
    private final Photos photos;
    private Signal signal;

    private ApiServer(int port) throws Exception {
        cfg = new Settings();
        store = new Store(cfg);
        views = new Views(store);
        new Accounts(this).register();
        profiles = new Profiles(this);
        profiles.register();
        photos = new Photos(this);
        photos.register();
        new People(this).register();
        messages = new Messages(this);
        messages.register();
        new GeoChats(this).register();
        longPoll = new LongPoll(this);
        longPoll.register();
        new Misc(this).register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "apiserver-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the API server: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.timer.shutdownNow();
        synchronized (this) { if (signal != null) try { signal.stop(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
    }

    /** The video-call signalling socket, started on first use. */
    synchronized Signal signal() {
        if (signal == null) { signal = new Signal(store); signal.start(); }
        return signal;
    }

    /** Ends every session of [login] (as sessions expire on a real server); returns how many there were. */
    public int expireSessions(String login) {
        synchronized (store) {
            int before = store.sessions.size();
            store.sessions.values().removeIf(ses -> login.equals(ses.login));
            store.polls.values().removeIf(ses -> login.equals(ses.login));
            return before - store.sessions.size();
        }
    }

    /** The password reminder code last sent to [loginOrEmail] (no mail service: what the user would read in the mail). */
    public String reminderCode(String loginOrEmail) {
        synchronized (store) {
            User u = store.byLoginOrEmail(loginOrEmail);
            return u == null ? null : store.reminderCodes.get(u.login);
        }
    }

    /** The text on the captcha picture handed out last (what the user reads off the picture). */
    public String captchaText() { synchronized (store) { return store.lastCaptchaText; } }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("apiserver.port", "8765"));
        ApiServer s = start(port);
        System.out.println("API server on http://127.0.0.1:" + s.port() + "/api/");
        Thread.currentThread().join();
    }

    void anon(String endpoint, H h) { handlers.put(endpoint, h); needsUser.put(endpoint, false); }
    void user(String endpoint, H h) { handlers.put(endpoint, h); needsUser.put(endpoint, true); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            int api = path.indexOf("/api/");
            if (api >= 0) api(ex, path.substring(api + 5));
            else if (path.startsWith("/lp/")) longPoll.poll(ex, path.substring(4));
            else if (path.startsWith("/pic/") || path.startsWith("/img/") || path.startsWith("/captcha/")) photos.serveImage(ex, path);
            else if (path.contains("/encurl-")) send(ex, 200, "text/html; charset=utf-8", "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8), null); // a mail link of the site: the app reports the click
            else if (path.startsWith("/weblogin/")) new Accounts(this).webLogin(ex, path.substring(10));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String rest) throws IOException {
        Req r = new Req(ex, rest);
        JsonObject out;
        synchronized (store) {
            try {
                out = dispatch(r);
            } catch (J.Err e) {
                out = e.extra != null ? e.extra : new JsonObject();
                out.addProperty("errno", e.errno);
                out.addProperty("error", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                out = J.obj("errno", 10, "error", "Server error: " + e);
            }
        }
        if (!out.has("errno")) out.addProperty("errno", 0);
        String cookie = null;
        if (r.session != null && SETS_COOKIE.contains(r.endpoint) && !r.session.sid.equals(r.cookie("ext_session")))
            cookie = "ext_session=" + r.session.sid + "; Path=/";
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8), cookie);
    }

    private JsonObject dispatch(Req r) throws Exception {
        H h = handlers.get(r.endpoint);
        if (h == null) throw J.err(12, "Unknown method " + r.endpoint);
        if (maintenance) throw J.err(1000, "Works on the server, please wait");
        if (!r.endpoint.equals("a-appauth")) {
            String sid = r.str("sid");
            if (sid == null) sid = r.cookie("ext_session");
            if (sid == null) sid = r.cookie("dev_session");
            r.session = sid == null ? null : store.sessions.get(sid);
            if (r.session == null) throw J.err(24, "Session token required");
            r.user = store.live(r.session.login);
            if (r.user == null) r.session.login = null;
            else {
                r.user.lastActive = Store.now();
                String ua = r.header("User-Agent");
                if (ua != null) r.user.client = ua.startsWith(cfg.get("USER_AGENT")) ? 2 : 1;
            }
            if (needsUser.get(r.endpoint) && r.user == null) {
                if (r.endpoint.equals("a-myprofile")) {
                    JsonObject d = new JsonObject();
                    for (String p : new String[]{"vk", "mr", "od"}) d.addProperty(p, r.base() + "/weblogin/" + p);
                    throw new J.Err(1, "Authorization required", J.obj("detail", d));
                }
                throw J.err(1, "Authorization required");
            }
        }
        return h.run(r);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }
}
