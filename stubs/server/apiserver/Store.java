// API server replacement (a stand-in for the app's backend, which can't be had): the in-memory state.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** Everything the server knows. All access happens while holding the monitor of this object. */
final class Store {
    static final class Photo {
        long id, album, time; String owner, name = ""; byte[] bytes; String type; int intim, state;
    }
    static final class Album {
        long id, cover; String owner, name; int sys, intim; String passCrc; final List<Long> photos = new ArrayList<>();
    }
    static final class Msg {
        long muid, time; String from, to, text, mid; boolean read; List<Map<String, String>> attach;
    }
    static final class Contact { int fid = 1; long ts; }
    static final class Vote { int v; long time; }
    static final class Member { long userId; boolean moder, ban, subscr = true; long seen; int icon, icolor; String ava, avaModer; final Set<String> blamedBy = new LinkedHashSet<>(); }
    static final class GeoChat {
        long id, created, lastdate; String title, owner, csum; int color = 1, background, pol, bage, tage; long coverId; boolean priv;
        double lat, lon; final Map<String, Member> members = new LinkedHashMap<>(); final List<GeoMsg> msgs = new ArrayList<>();
        final Set<String> datingAsked = new LinkedHashSet<>();
    }
    static final class GeoMsg { long muid, time, userId, userIdTo; String login, text; List<Map<String, String>> attach; }
    static final class Gift { int id; long date; String from, text; boolean priv; }
    static final class Meeting { long id, created, up; String login, desc, app = "android"; int type, form, pol, bage, tage; final Set<String> subs = new LinkedHashSet<>(); }
    static final class Stream {
        String id, owner, label, agoraUid = ""; long started; int likes, sum, audio = 1; boolean open = true;
        final Set<String> subs = new LinkedHashSet<>(), allSubs = new LinkedHashSet<>(), partners = new LinkedHashSet<>();
        final Map<String, Integer> donors = new HashMap<>();
    }
    static final class Call { String channel, caller, callee, archId; long started, ended; int callerAudio = 1, calleeAudio = 1, rating, grade; boolean answered; }

    final Settings cfg;
    final JsonObject consts, structure, geo, tagData;
    final SecureRandom rnd = new SecureRandom();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "apiserver-timer"); t.setDaemon(true); return t; });

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();      // login (lower case) -> user
    final Map<String, String> emails = new HashMap<>();          // e-mail (lower case) -> login
    final Map<String, String> devices = new HashMap<>();         // device id -> login
    final Map<String, String> identities = new HashMap<>();      // "osys:id" -> login
    final Map<String, Session> polls = new HashMap<>();          // long-poll id -> session
    final Map<String, long[]> failedLogons = new HashMap<>();    // login -> {count, first time}
    final Map<String, String> reminderCodes = new HashMap<>();   // login -> last password reminder code
    String lastCaptchaText;                                       // text of the captcha picture handed out last
    final Map<Long, Photo> photos = new HashMap<>();
    final Map<Long, Album> albums = new HashMap<>();
    final Map<String, List<Msg>> dialogs = new HashMap<>();      // "a\nb" (sorted) -> messages, oldest first
    final Map<String, Map<String, Contact>> contacts = new HashMap<>();
    final Map<String, Map<String, Vote>> votes = new HashMap<>(); // voter -> target -> vote
    final Map<String, Map<String, Long>> views = new HashMap<>(); // viewed -> viewer -> time
    final Map<String, Map<String, Long>> rang = new HashMap<>();  // caller -> callee -> time
    final Map<Long, GeoChat> chats = new LinkedHashMap<>();
    final Map<String, List<Gift>> gifts = new HashMap<>();
    final Map<Long, Meeting> meetings = new LinkedHashMap<>();
    final Map<String, Stream> streams = new LinkedHashMap<>();
    final Map<String, Call> calls = new HashMap<>();
    final Map<Long, JsonObject> tags = new LinkedHashMap<>();
    final List<JsonObject> feed = new ArrayList<>();
    final List<JsonObject> complaints = new ArrayList<>(), payments = new ArrayList<>(), reviews = new ArrayList<>(), notes = new ArrayList<>();
    final Set<String> paymentTokens = new LinkedHashSet<>();
    long nextUid = 1000, nextId = 1;

    Store(Settings cfg) throws Exception {
        this.cfg = cfg;
        consts = JsonParser.parseString(cfg.data("mapi_const.json")).getAsJsonObject();
        structure = JsonParser.parseString(cfg.data("mapi_init.json")).getAsJsonObject();
        geo = JsonParser.parseString(cfg.data("geo.json")).getAsJsonObject();
        tagData = JsonParser.parseString(cfg.data("tags.json")).getAsJsonObject();
        for (JsonElement t : tagData.getAsJsonArray("tags")) tags.put(t.getAsJsonObject().get("id").getAsLong(), t.getAsJsonObject());
    }

    // ---------- ids, time, hashing ----------
    static long now() { return System.currentTimeMillis() / 1000; }
    long id() { return nextId++; }
    /** errno 16 unless request [r] carries the code of the captcha its session was shown (capserv + cappic). */
    void captcha(Req r) {
        Session ses = r.session;
        String serv = r.str("capserv"), pic = r.str("cappic");
        if (serv != null && serv.equals(ses.captchaId) && pic != null && pic.trim().equalsIgnoreCase(ses.captchaCode)) {
            ses.captchaId = null;
            return;
        }
        ses.captchaId = token(8);
        ses.captchaCode = lastCaptchaText = digits(4);
        JsonObject d = J.obj("cappic", r.base() + "/captcha/" + ses.captchaId + ".png", "capserv", ses.captchaId);
        throw new J.Err(16, "Enter the code from the picture", J.obj("detail", d));
    }

    String token(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    String digits(int n) { StringBuilder s = new StringBuilder(); for (int i = 0; i < n; i++) s.append(rnd.nextInt(10)); return s.toString(); }

    static String crc(String s) {
        CRC32 c = new CRC32();
        c.update((s + ".reg-mediaphone").getBytes(StandardCharsets.UTF_8));
        return Long.toString(c.getValue());
    }
    static String albumCrc(String pass) {
        CRC32 c = new CRC32();
        c.update((pass + "Ixp6kdzh").getBytes(StandardCharsets.UTF_8));
        return Long.toString(c.getValue());
    }
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---------- users ----------
    User user(String login) { return login == null ? null : users.get(login.toLowerCase()); }
    User live(String login) { User u = user(login); return u == null || u.deleted ? null : u; }

    /** Looks a user up by public login or by registered e-mail. */
    User byLoginOrEmail(String s) {
        if (s == null) return null;
        User u = user(s);
        if (u == null && emails.containsKey(s.toLowerCase())) u = user(emails.get(s.toLowerCase()));
        return u;
    }

    User newUser(String wanted) {
        int uid = (int) nextUid++;
        String login = wanted != null && wanted.matches("[A-Za-z0-9_.]{3,32}") && user(wanted) == null ? wanted : "u" + uid;
        User u = new User(uid, login);
        u.created = u.lastActive = now();
        users.put(login.toLowerCase(), u);
        Album main = newAlbum(u, "Main", 0);
        u.mainAlbum = main.id;
        JsonObject s = u.settings;
        s.addProperty("keeponline", 0); s.addProperty("pushbegin", 0); s.addProperty("pushend", 0);
        s.addProperty("pushnotify", 255); s.addProperty("pushsound", 255); s.addProperty("emailnotify", 3);
        s.addProperty("emailscribe", 3); s.addProperty("webpush", 0); s.addProperty("dating", 1);
        s.addProperty("cloud_vision", 0);
        block(u, "balance").addProperty("balance", 0);
        for (JsonElement b : structure.getAsJsonArray("blocks")) // privacy filters start at their first choice ("anyone")
            if (b.getAsJsonObject().get("name").getAsString().equals("filter"))
                for (JsonElement e : b.getAsJsonObject().getAsJsonArray("entities"))
                    block(u, "filter").add(e.getAsJsonObject().get("key").getAsString(),
                        e.getAsJsonObject().getAsJsonArray("fields").get(0).getAsJsonObject().get("value"));
        return u;
    }

    JsonObject block(User u, String name) { return u.blocks.computeIfAbsent(name, k -> new JsonObject()); }

    Album newAlbum(User u, String name, int sys) {
        Album a = new Album();
        a.id = id(); a.owner = u.login; a.name = name; a.sys = sys;
        albums.put(a.id, a);
        u.albums.add(a.id);
        return a;
    }

    Album sysAlbum(User u, int sys) {
        for (long id : u.albums) if (albums.get(id).sys == sys) return albums.get(id);
        return newAlbum(u, sys == 10 ? "Verification" : sys == 6 ? "Chat avatars" : "Chat photos", sys);
    }

    Album main(User u) { return albums.get(u.mainAlbum); }

    static int age(User u) {
        Calendar c = Calendar.getInstance();
        int a = c.get(Calendar.YEAR) - u.byear;
        int m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        if (m < u.bmonth || (m == u.bmonth && d < u.bday)) a--;
        return a;
    }

    static final String[] ZODIAC = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius"};
    /** 1 = Aries ... 12 = Pisces. */
    static int zodiac(int day, int month) {
        int[] cut = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22}; // first day of the sign that starts in the month
        int m = month < 1 || month > 12 ? 1 : month;
        int idx = day >= cut[m - 1] ? m : m - 1;           // 0 = Capricorn (December/January)
        int sign = (idx + 9) % 12 + 1;                        // Aries (idx 3) -> 1
        return sign;
    }
    static String zodiacName(int sign) { return ZODIAC[(sign + 2) % 12]; }

    boolean online(User u) { return !u.invisible && now() - u.lastActive < 600; }

    // ---------- location ----------
    /** {country, region, city} object from geo.json or null. */
    JsonObject place(String kind, int code) {
        if (code == 0) return null;
        for (JsonElement ce : geo.getAsJsonArray("countries")) {
            JsonObject c = ce.getAsJsonObject();
            if (kind.equals("country") && c.get("code").getAsInt() == code) return c;
            for (JsonElement re : c.getAsJsonArray("regions")) {
                JsonObject r = re.getAsJsonObject();
                if (kind.equals("region") && r.get("code").getAsInt() == code) return r;
                for (JsonElement ye : r.getAsJsonArray("cities")) {
                    JsonObject y = ye.getAsJsonObject();
                    if (kind.equals("city") && y.get("code").getAsInt() == code) return y;
                }
            }
        }
        return null;
    }

    String placeName(String kind, int code) { JsonObject p = place(kind, code); return p == null ? "" : p.get("name").getAsString(); }

    void checkPlace(int country, int region, int city) {
        if (country == 0 && region == 0 && city == 0) return;
        JsonObject co = place("country", country);
        if (co == null) throw J.err(3, "Choose a country (country)");
        if (region == 0 && co.getAsJsonArray("regions").size() > 0) throw J.err(3, "Choose a region (region)");
        JsonObject re = place("region", region);
        if (region != 0 && (re == null || !co.getAsJsonArray("regions").contains(re))) throw J.err(3, "Choose a region (region)");
        JsonObject ci = place("city", city);
        if (city != 0 && (ci == null || re == null || !re.getAsJsonArray("cities").contains(ci))) throw J.err(3, "Choose a city (city)");
    }

    /** True when a known city lies within 300 km of the point. */
    boolean nearCity(double lat, double lon) {
        for (JsonElement ce : geo.getAsJsonArray("countries")) for (JsonElement re : ce.getAsJsonObject().getAsJsonArray("regions"))
            for (JsonElement ye : re.getAsJsonObject().getAsJsonArray("cities"))
                if (distance(lat, lon, ye.getAsJsonObject().get("lat").getAsDouble(), ye.getAsJsonObject().get("lon").getAsDouble()) < 300_000) return true;
        return false;
    }

    /** Stores the point of u; a user without a chosen city gets the nearest one. */
    void locate(User u, double lat, double lon) {
        u.lat = lat; u.lon = lon;
        if (u.city != 0) return;
        double best = Double.MAX_VALUE;
        for (JsonElement ce : geo.getAsJsonArray("countries")) for (JsonElement re : ce.getAsJsonObject().getAsJsonArray("regions"))
            for (JsonElement ye : re.getAsJsonObject().getAsJsonArray("cities")) {
                JsonObject y = ye.getAsJsonObject();
                double d = distance(lat, lon, y.get("lat").getAsDouble(), y.get("lon").getAsDouble());
                if (d < best && d < 300_000) {
                    best = d; u.city = y.get("code").getAsInt();
                    u.region = re.getAsJsonObject().get("code").getAsInt(); u.country = ce.getAsJsonObject().get("code").getAsInt();
                }
            }
    }

    /** Coordinates of a user: own point, else the city centre. */
    double[] point(User u) {
        if (u.lat != null && u.lon != null) return new double[]{u.lat, u.lon};
        JsonObject c = place("city", u.city);
        return c == null ? null : new double[]{c.get("lat").getAsDouble(), c.get("lon").getAsDouble()};
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in metres between two users, -1 when unknown. */
    long distance(User a, User b) {
        double[] p = point(a), q = point(b);
        return p == null || q == null ? -1 : Math.round(distance(p[0], p[1], q[0], q[1]));
    }

    static long mercX(double lon) { double l = ((lon % 360) + 360) % 360; return Math.round((128 + l * 256 / 360) * (1 << 20)); }
    static long mercY(double lat) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(lat * Math.PI / 180)));
        return Math.round((128 - 0.5 * Math.log((1 + s) / (1 - s)) * 256 / (2 * Math.PI)) * (1 << 20));
    }
    static double lonOf(double x) { double l = (x / (1 << 20) - 128) * 360 / 256; return l > 180 ? l - 360 : l; }
    static double latOf(double y) { double m = (128 - y / (1 << 20)) * 2 * Math.PI / 256; return Math.toDegrees(Math.atan(Math.sinh(m))); }

    // ---------- relations ----------
    int vote(String from, String to) { Vote v = votes.getOrDefault(from, Map.of()).get(to); return v == null ? 0 : v.v; }
    static boolean likes(int v) { return v == 1 || v == 3; }
    boolean mutual(String a, String b) { return vote(a, b) == 1 && vote(b, a) == 1; }

    Contact contact(String owner, String other) { return contacts.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(other, k -> new Contact()); }
    int fid(String owner, String other) { Contact c = contacts.getOrDefault(owner, Map.of()).get(other); return c == null ? 0 : c.fid; }

    static String dialogKey(String a, String b) { return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a; }
    List<Msg> dialog(String a, String b) { return dialogs.computeIfAbsent(dialogKey(a, b), k -> new ArrayList<>()); }

    // ---------- long poll ----------
    void push(User u, String type, JsonElement body) {
        JsonObject up = new JsonObject();
        up.add(type, body);
        u.updates.add(new Object[]{++u.updSeq, up});
        while (u.updates.size() > 500) u.updates.remove(0);
        notifyAll();
    }

    /** Sends the current counters of u as a long-poll "count" update. */
    void pushCounts(User u) { push(u, "count", counts(u)); }

    JsonObject counts(User u) {
        long now = now();
        JsonObject c = new JsonObject();
        int newmess = 0;
        for (Map.Entry<String, Contact> e : contacts.getOrDefault(u.login, Map.of()).entrySet()) {
            if (e.getValue().fid >= 3) continue;
            for (Msg m : dialog(u.login, e.getKey())) if (!m.read && m.to.equals(u.login)) newmess++;
        }
        int chatmess = 0;
        for (GeoChat g : chats.values()) {
            Member m = g.members.get(u.login);
            if (m != null && m.subscr) for (GeoMsg gm : g.msgs) if (gm.muid > m.seen && !gm.login.equals(u.login)) chatmess++;
        }
        int day = 0, week = 0, month = 0, lookNew = 0;
        for (long t : views.getOrDefault(u.login, Map.of()).values()) {
            if (now - t < 86400) day++;
            if (now - t < 7 * 86400) week++;
            if (now - t < 30 * 86400) month++;
            if (t > u.lookSeen) lookNew++;
        }
        int likeMe = 0, likeNew = 0, mutual = 0, mutualNew = 0, likeSelf = 0;
        for (Map.Entry<String, Map<String, Vote>> e : votes.entrySet()) {
            Vote v = e.getValue().get(u.login);
            User from = live(e.getKey());
            if (v == null || from == null || !likes(v.v)) continue;
            likeMe++;
            if (v.time > u.likeSeen) likeNew++;
            if (mutual(u.login, e.getKey())) {
                mutual++;
                Vote mine = votes.get(u.login).get(e.getKey());
                if (Math.max(mine.time, v.time) > u.mutualSeen) mutualNew++;
            }
        }
        for (Vote v : votes.getOrDefault(u.login, Map.of()).values()) if (likes(v.v)) likeSelf++;
        int online = 0, nw = 0;
        for (User o : users.values()) {
            if (o.deleted || o == u) continue;
            if (online(o)) online++;
            if (now - o.created < 7 * 86400) nw++;
        }
        int meetsub = 0;
        for (Meeting m : meetings.values()) if (m.login.equals(u.login)) meetsub += m.subs.size();
        c.addProperty("newmess", newmess); c.addProperty("chatmess", chatmess);
        c.addProperty("look_new", lookNew); c.addProperty("look_day", day); c.addProperty("look_week", week); c.addProperty("look_month", month);
        c.addProperty("like_new", likeNew); c.addProperty("like_me", likeMe); c.addProperty("like_self", likeSelf);
        c.addProperty("mutual", mutual); c.addProperty("mutual_new", mutualNew);
        c.addProperty("pstn_site", rank(u)); c.addProperty("pstn_city", rankInCity(u));
        c.addProperty("cntnw", nw); c.addProperty("cnton", online); c.addProperty("cntup", u.upTime > now - 86400 ? 1 : 0);
        c.addProperty("lenta_new", 0); c.addProperty("meetsub_new", meetsub); c.addProperty("tracker", 0);
        int trans = 0;
        for (Stream s : streams.values()) if (s.open && u.favStreamers.contains(s.owner)) trans++;
        c.addProperty("trans_new", trans);
        return c;
    }

    /** Position of u among all users by likes received (1 = most liked). */
    int rank(User u) { return rankAmong(u, false); }
    int rankInCity(User u) { return rankAmong(u, true); }
    private int rankAmong(User u, boolean city) {
        int mine = likesReceived(u.login), pos = 1;
        for (User o : users.values()) if (o != u && !o.deleted && (!city || o.city == u.city) && likesReceived(o.login) > mine) pos++;
        return pos;
    }
    int likesReceived(String login) {
        int n = 0;
        for (Map<String, Vote> m : votes.values()) { Vote v = m.get(login); if (v != null && likes(v.v)) n++; }
        return n;
    }

    JsonArray constArr(String section, String key) {
        JsonObject o = consts.getAsJsonObject(section);
        return o == null || !o.has(key) ? new JsonArray() : o.getAsJsonArray(key);
    }

    int rule(String key, int def) {
        JsonObject r = consts.getAsJsonObject("rulezconst");
        try { return r != null && r.has(key) ? Integer.parseInt(r.get(key).getAsString()) : def; } catch (NumberFormatException e) { return def; }
    }

    int tariff(String service, int def) {
        JsonObject t = consts.getAsJsonObject("tariffs");
        return t != null && t.has(service) ? t.get(service).getAsInt() : def;
    }

    void later(long millis, Runnable r) {
        timer.schedule(() -> { synchronized (this) { r.run(); } }, millis, TimeUnit.MILLISECONDS);
    }
}
