// API server replacement (a stand-in for the app's backend, which can't be had): search, cards, likes, views, complaints, meetings.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class People {
    private static final int PAGE = 20, MEETING_TTL = 7 * 86400;
    /** "Near me" (gmap=1): people whose point (a-mappos, else their city) lies within this of mine. */
    private static final long NEAR_METRES = 100_000;
    private final ApiServer a;
    private final Store s;
    private final Views v;

    People(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() {
        a.user("a-search", r -> search(r, false, false));
        a.user("a-searchlik", r -> search(r, true, false));
        a.user("a-searchflik", r -> search(r, true, true));
        a.user("a-gallery", r -> gallery(r, false));
        a.user("a-swgallery", r -> gallery(r, true));
        a.user("a-dom2promo", this::promo);
        a.user("a-likes", this::likes);
        a.user("a-look", this::look);
        a.user("a-comp", this::complain);
        a.user("a-meetings", this::meetings);
        a.user("a-searchmeet", this::searchMeet);
    }

    private boolean blockedBetween(User a1, User b) { return s.fid(a1.login, b.login) == 3 || s.fid(b.login, a1.login) == 3; }

    private int meetInt(User u, String key, int def) {
        JsonObject m = u.blocks.get("meet");
        return m != null && m.has(key) && m.get(key).isJsonPrimitive() ? m.get(key).getAsInt() : def;
    }

    private int filter(User u, String key) {
        JsonObject f = u.blocks.get("filter");
        return f != null && f.has(key) ? f.get(key).getAsInt() : 0;
    }

    /** Whether u's privacy filter lets me find u. */
    private boolean admits(User u, User me) {
        int age = Store.age(me);
        if (filter(u, "age") != 0 && (age < meetInt(u, "m_bage", 18) || age > meetInt(u, "m_tage", 99))) return false;
        int pol = meetInt(u, "m_pol", 3);
        if (filter(u, "sex") != 0 && pol != 0 && (pol & me.sex) == 0) return false;
        if (filter(u, "photo") != 0 && me.avatar == 0) return false;
        return filter(u, "proof") == 0 || me.proof;
    }

    /** Users matching the filters of r, best first. */
    List<User> find(Req r, User me, boolean cards) {
        long now = Store.now();
        int spol = r.num("spol", 0), bage = r.num("bage", 18), tage = r.num("tage", 99);
        int country = r.num("country", 0), region = r.num("region", 0), city = r.num("city", 0), purp = r.num("purp", 0);
        boolean gmap = r.num("gmap", 0) == 1;
        String tag = r.str("tag_names");
        List<User> out = new ArrayList<>();
        Map<User, Long> dist = new HashMap<>();
        for (User u : s.users.values()) {
            if (u == me || u.deleted || blockedBetween(me, u) || !admits(u, me)) continue;
            if ((spol == 1 || spol == 2) && u.sex != spol) continue;
            int age = Store.age(u);
            if (age < bage || (tage > 0 && age > tage)) continue;
            if (r.num("online", 0) == 1 && !s.online(u)) continue;
            if (r.num("foto", 0) == 1 && v.avatar("", u, me).isEmpty()) continue;
            if (r.num("newface", 0) == 1 && now - u.created > 7 * 86400) continue;
            if (r.num("elite", 0) == 1 && !u.elite(now)) continue;
            if (r.num("proof", 0) == 1 && !u.proof) continue;
            if (r.num("active", 0) == 1 && now - u.lastActive > 7 * 86400) continue;
            if (purp > 0 && (meetInt(u, "m_purp_new", 0) & purp) == 0 && (meetInt(u, "m_purp", 0) & purp) == 0) continue;
            if (tag != null && u.tags.keySet().stream().noneMatch(id -> s.tags.get(id).get("name").getAsString().equalsIgnoreCase(tag))) continue;
            if (cards && (s.vote(me.login, u.login) != 0 || !u.settings.has("dating") || u.settings.get("dating").getAsInt() == 0)) continue;
            if (gmap) {
                long d = s.distance(me, u);
                if (d < 0 || d > NEAR_METRES) continue;
                dist.put(u, d);
            } else if ((country != 0 && u.country != country) || (region != 0 && u.region != region) || (city != 0 && u.city != city)) continue;
            out.add(u);
        }
        if (gmap) out.sort(Comparator.comparingLong(dist::get));
        else out.sort(Comparator.comparingLong((User u) -> u.upTime > now - 86400 ? -u.upTime : 0)
                .thenComparing(u -> s.online(u) ? 0 : 1).thenComparingLong(u -> -u.lastActive));
        return out;
    }

    private JsonObject page(Req r, List<User> users, User me) {
        // Dating cards (item=1) leave out whom I voted on: the next cards are the first page, whatever page the app counts.
        int p = r.num("item", 0) == 1 ? 0 : Math.max(0, r.num("p", 0));
        JsonArray data = new JsonArray();
        for (int i = p * PAGE; i < Math.min(users.size(), (p + 1) * PAGE); i++) data.add(v.user(r.base(), users.get(i), me, 0));
        boolean more = users.size() > (p + 1) * PAGE;
        return J.obj("data", data, "more", more, "has_more", more);
    }

    private JsonObject search(Req r, boolean cards, boolean fansFirst) {
        User me = r.user;
        if (r.has("login") && r.has("likes")) vote(me, s.live(r.str("login")), r.num("likes", 0));
        List<User> found = find(r, me, cards || r.num("item", 0) == 1);
        if (fansFirst) found.sort(Comparator.comparing(u -> Store.likes(s.vote(u.login, me.login)) ? 0 : 1));
        return page(r, found, me);
    }

    private JsonObject gallery(Req r, boolean all) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values())
            if (u != r.user && !u.deleted && !blockedBetween(u, r.user) && (all ? !v.avatar("", u, r.user).isEmpty() : u.galFoto != null)) list.add(u);
        if (all) Collections.shuffle(list, new Random(Store.now() / 3600));
        else list.sort(Comparator.comparingLong(u -> -u.galTime));
        JsonArray data = new JsonArray();
        for (User u : list.subList(0, Math.min(50, list.size()))) {
            JsonObject o = v.user(r.base(), u, r.user, 0);
            if (u.galFoto == null) { J.put(o, "gal_foto", v.avatar(r.base(), u, r.user)); J.put(o, "gal_notice", u.status); }
            data.add(o);
        }
        return J.obj("data", data, "more", 0, "has_more", 0);
    }

    private JsonObject promo(Req r) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) if (!u.deleted && s.likesReceived(u.login) > 0) list.add(u);
        list.sort(Comparator.comparingInt(u -> -s.likesReceived(u.login)));
        JsonArray data = new JsonArray();
        for (User u : list.subList(0, Math.min(50, list.size())))
            data.add(J.put(v.user(r.base(), u, r.user, 0), "dom2_score", String.valueOf(s.likesReceived(u.login))));
        return J.obj("data", data);
    }

    /** Records my vote (1 yes, 2 no, 3 maybe) for t. */
    void vote(User me, User t, int val) {
        if (t == null) throw J.err(2, "No such user");
        if (t == me) throw J.err(3, "You cannot vote for yourself");
        if (val < 1 || val > 3) throw J.err(3, "Bad vote (likes)");
        int prev = s.vote(me.login, t.login);
        if (Store.likes(val) && !Store.likes(prev)) {
            if (a.profiles.likesLeft(me) == 0) throw J.err(8, "No likes left for today: premium gives more");
            me.likesToday++;
        }
        boolean wasMutual = s.mutual(me.login, t.login);
        Store.Vote vo = new Store.Vote();
        vo.v = val; vo.time = Store.now();
        s.votes.computeIfAbsent(me.login, k -> new HashMap<>()).put(t.login, vo);
        s.pushCounts(t);
        if (wasMutual != s.mutual(me.login, t.login)) s.pushCounts(me);
    }

    private JsonObject likes(Req r) {
        User t = s.live(r.str("login"));
        vote(r.user, t, r.num("likes", 0));
        return J.obj("own_like", s.vote(r.user.login, t.login), "usr_like", s.vote(t.login, r.user.login), "likesleft", a.profiles.likesLeft(r.user));
    }

    private JsonObject look(Req r) {
        User me = r.user;
        int time = r.num("time", 1);
        long now = Store.now();
        Map<String, Long> when = new HashMap<>();
        switch (time) {
            case 1: case 2: case 3: {
                long span = time == 1 ? 86400 : time == 2 ? 7 * 86400 : 30 * 86400;
                for (Map.Entry<String, Long> e : s.views.getOrDefault(me.login, Map.of()).entrySet()) if (now - e.getValue() < span) when.put(e.getKey(), e.getValue());
                me.lookSeen = now;
                break;
            }
            case 4: case 7: case 12:
                for (Map.Entry<String, Store.Vote> e : s.votes.getOrDefault(me.login, Map.of()).entrySet())
                    if (e.getValue().v == (time == 4 ? 1 : time == 7 ? 2 : 3)) when.put(e.getKey(), e.getValue().time);
                break;
            case 5: case 6: case 8: case 9: case 10: case 11:
                for (Map.Entry<String, Map<String, Store.Vote>> e : s.votes.entrySet()) {
                    Store.Vote vo = e.getValue().get(me.login);
                    if (vo == null) continue;
                    int mine = s.vote(me.login, e.getKey());
                    boolean ok = time == 5 ? Store.likes(vo.v) : time == 6 ? vo.v == 1 && mine == 1 : time == 8 ? Store.likes(vo.v) && vo.time > me.likeSeen
                            : time == 9 ? vo.v == 2 : time == 10 ? Store.likes(vo.v) && mine != 1 : Store.likes(vo.v) && mine == 2;
                    if (ok) when.put(e.getKey(), time == 6 ? Math.max(vo.time, s.votes.get(me.login).get(e.getKey()).time) : vo.time);
                }
                if (time == 5 || time == 8) me.likeSeen = now;
                if (time == 6) me.mutualSeen = now;
                break;
            case 13:
                when.putAll(s.rang.getOrDefault(me.login, Map.of()));
                break;
            case 14:
                for (Map.Entry<String, Map<String, Long>> e : s.rang.entrySet()) if (e.getValue().containsKey(me.login)) when.put(e.getKey(), e.getValue().get(me.login));
                break;
            default:
                throw J.err(3, "Unknown list (time)");
        }
        List<User> list = new ArrayList<>();
        for (String l : when.keySet()) {
            User u = s.live(l);
            if (u == null || s.fid(me.login, u.login) == 3) continue;
            if (r.num("msg_filtered", 0) == 1 && !s.dialog(me.login, u.login).isEmpty()) continue;
            list.add(u);
        }
        list.sort(Comparator.comparingLong(u -> -when.get(u.login)));
        s.pushCounts(me);
        return page(r, list, me);
    }

    private JsonObject complain(Req r) {
        User t = s.live(r.str("login"));
        if (t == null) throw J.err(2, "No such user");
        int co = r.num("co", 0);
        if (co <= 0) throw J.err(3, "Choose a reason (co)");
        for (JsonObject c : s.complaints)
            if (c.get("from").getAsString().equals(r.user.login) && c.get("login").getAsString().equals(t.login) && c.get("co").getAsInt() == co)
                throw J.err(4, "You have already reported this user");
        s.complaints.add(J.obj("from", r.user.login, "login", t.login, "co", co, "comm", r.str("comm", ""), "time", Store.now()));
        return new JsonObject();
    }

    // ---------- meetings ----------
    private JsonObject meeting(Store.Meeting m) {
        User u = s.user(m.login);
        return J.obj("id", String.valueOf(m.id), "app", m.app, "bage", m.bage, "couple", 0, "desc", m.desc, "form", m.form, "login", m.login,
                "looksex", m.pol, "photo_src", u != null && u.avatar != 0, "tage", m.tage, "time_create", m.created, "time_up", m.up, "type", m.type);
    }

    private boolean alive(Store.Meeting m) { User u = s.live(m.login); return u != null && Store.now() - m.created < MEETING_TTL; }

    private JsonObject list(Req r, User prof, java.util.function.Predicate<Store.Meeting> p) {
        JsonArray arr = new JsonArray();
        for (Store.Meeting m : s.meetings.values()) if (alive(m) && p.test(m)) arr.add(meeting(m));
        return J.obj("meetings", arr, "prof", v.user(r.base(), prof, r.user, 0));
    }

    private JsonObject meetings(Req r) {
        User me = r.user;
        String act = r.str("act", "getmeetings");
        int type = r.num("type", -1);
        switch (act) {
            case "getmeetings": {
                User t = r.has("login") ? s.live(r.str("login")) : me;
                if (t == null) throw J.err(2, "No such user");
                return list(r, t, m -> m.login.equals(t.login) && (type < 0 || m.type == type));
            }
            case "getsubscribemeetings": return list(r, me, m -> m.subs.contains(me.login));
            case "getmymeetings": return list(r, me, m -> m.login.equals(me.login) && (type < 0 || m.type == type));
            case "mystatus": {
                long id = r.lng("id", 0);
                String login = r.str("login", "");
                boolean sub = false;
                for (Store.Meeting m : s.meetings.values())
                    if (alive(m) && (m.id == id || (id == 0 && m.login.equalsIgnoreCase(login) && (type < 0 || m.type == type))) && m.subs.contains(me.login)) sub = true;
                return J.obj("status", sub);
            }
            case "add": {
                if (type < 0) throw J.err(3, "Choose the meeting type (type)");
                for (Store.Meeting m : s.meetings.values()) if (alive(m) && m.login.equals(me.login) && m.type == type) throw J.err(4, "You already have a meeting of this type");
                String desc = r.str("desc", "");
                if (desc.length() > 500) throw J.err(5, "The description is too long");
                Store.Meeting m = new Store.Meeting();
                m.id = s.id(); m.login = me.login; m.type = type; m.form = r.num("form", 0); m.desc = J.html(desc);
                m.pol = r.num("pol", 0); m.bage = r.num("bage", 18); m.tage = r.num("tage", 99); m.created = m.up = Store.now();
                s.meetings.put(m.id, m);
                return J.obj("TTL", MEETING_TTL, "id_meet", m.id, "time_create", m.created);
            }
            case "del": {
                Store.Meeting m = s.meetings.get(r.lng("id", 0));
                if (m == null || !m.login.equals(me.login)) throw J.err(2, "No such meeting");
                s.meetings.remove(m.id);
                return new JsonObject();
            }
            case "subscribe": {
                Store.Meeting m = s.meetings.get(r.lng("id", 0));
                if (m == null || !alive(m)) throw J.err(2, "No such meeting");
                if (m.login.equals(me.login)) throw J.err(3, "This is your own meeting");
                User owner = s.live(m.login);
                if (m.subs.add(me.login)) {
                    List<Map<String, String>> att = new ArrayList<>();
                    att.add(Map.of("type", "meeting", "id", String.valueOf(m.id), "status", "1"));
                    a.messages.deliver(r.base(), me, owner, "", att, null);
                }
                return list(r, owner, x -> x.login.equals(owner.login));
            }
            default: throw J.err(3, "Unknown action (act)");
        }
    }

    private JsonObject searchMeet(Req r) {
        User me = r.user;
        int type = r.num("meeting", -1), pol = r.num("pol", 0);
        List<User> people = find(r, me, false);
        List<Store.Meeting> found = new ArrayList<>();
        for (User u : people) for (Store.Meeting m : s.meetings.values())
            if (m.login.equals(u.login) && alive(m) && (type < 0 || m.type == type) && (pol == 0 || m.pol == 0 || (m.pol & pol) != 0)) found.add(m);
        found.sort(Comparator.comparingLong(m -> -m.up));
        int p = Math.max(0, r.num("p", 0));
        JsonArray data = new JsonArray();
        for (int i = p * PAGE; i < Math.min(found.size(), (p + 1) * PAGE); i++) {
            Store.Meeting m = found.get(i);
            User u = s.user(m.login);
            JsonObject o = meeting(m);
            o.add("prof", v.user(r.base(), u, me, 0));
            J.put(o, "url_photo", v.avatar(r.base(), u, me));
            data.add(o);
        }
        boolean more = found.size() > (p + 1) * PAGE;
        return J.obj("data", data, "has_more", more, "more", more);
    }
}
