// API server replacement (a stand-in for the app's backend, which can't be had): geo chats (a-gchat) and karma.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class GeoChats {
    private static final double NEAR_METRES = 50_000;
    private final ApiServer a;
    private final Store s;
    private final Views v;

    GeoChats(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() { a.user("a-gchat", this::gchat); }

    private JsonObject gchat(Req r) {
        if (r.has("x") && r.has("y")) {
            Double x = r.dbl("x"), y = r.dbl("y");
            if (x != null && y != null && x > 0 && y > 0) s.locate(r.user, Store.latOf(y), Store.lonOf(x));
        }
        String act = r.str("act", "");
        switch (act) {
            case "chat_list": return list(r);
            case "chat_create": return create(r);
            case "chat_edit": return edit(r);
            case "msg_get": return messages(r);
            case "msg_new": return post(r);
            case "chat_seen": { Store.GeoChat g = chat(r); Store.Member m = g.members.get(r.user.login); if (m != null && !g.msgs.isEmpty()) m.seen = g.msgs.get(g.msgs.size() - 1).muid; s.pushCounts(r.user); return new JsonObject(); }
            case "chat_leave": { Store.Member m = chat(r).members.get(r.user.login); if (m == null || !m.subscr) throw J.err(2, "You are not in this chat"); m.subscr = false; return new JsonObject(); }
            case "user_ava": return avatar(r);
            case "user_profile": return J.obj("profile", v.user(r.base(), s.user(member(chat(r), r.lng("user_id", 0)).getKey()), r.user, 1));
            case "moder_set": return moder(r);
            case "user_blame": return blame(r);
            case "user_dating": return dating(r);
            case "user_invite": return invite(r);
            case "chat_subscr": return subscribe(r);
            case "user_improve": return improve(r);
            default: throw J.err(3, "Unknown action (act)");
        }
    }

    private Store.GeoChat chat(Req r) {
        Store.GeoChat g = s.chats.get(r.lng("chat_id", 0));
        if (g == null) throw J.err(2, "No such chat");
        return g;
    }

    private Map.Entry<String, Store.Member> member(Store.GeoChat g, long userId) {
        for (Map.Entry<String, Store.Member> e : g.members.entrySet()) if (e.getValue().userId == userId) return e;
        throw J.err(2, "No such chat member");
    }

    private Store.Member join(Store.GeoChat g, User u) {
        Store.Member m = g.members.get(u.login);
        if (m == null) {
            m = new Store.Member();
            m.userId = s.id(); m.icon = 1 + (int) (m.userId % 20); m.icolor = 1 + (int) (m.userId % 8); m.ava = u.chatAva;
            g.members.put(u.login, m);
        }
        m.subscr = true;
        return m;
    }

    /** Takes cost karma from u; false (nothing taken) when u has too little. */
    private boolean pay(User u, int cost) {
        if (u.karma < cost || u.karma < s.rule("min_karma_can_do", 0)) return false;
        u.karma -= cost;
        return true;
    }

    private JsonObject needKarma(User u, int cost) { return J.obj("needpay_karma", 1, "karmacost", cost, "karma", u.karma); }

    private double[] where(Req r) {
        double[] p = s.point(r.user);
        if (p == null) throw J.err(3, "Your location is unknown: allow location access");
        return p;
    }

    private JsonObject list(Req r) {
        User me = r.user;
        int type = r.num("type", 1);
        double[] p = s.point(me);
        List<Store.GeoChat> out = new ArrayList<>();
        for (Store.GeoChat g : s.chats.values()) {
            Store.Member m = g.members.get(me.login);
            boolean member = m != null && m.subscr;
            if (type == 1 ? member : !g.priv && !member) out.add(g);
        }
        Comparator<Store.GeoChat> byDist = Comparator.comparingDouble(g -> p == null ? 0 : Store.distance(p[0], p[1], g.lat, g.lon));
        out.sort(type == 1 ? Comparator.comparingLong((Store.GeoChat g) -> -g.lastdate) : byDist);
        JsonArray arr = new JsonArray();
        for (Store.GeoChat g : out) {
            JsonObject o = v.chat(r.base(), g, me);
            boolean near = p != null && Store.distance(p[0], p[1], g.lat, g.lon) < NEAR_METRES;
            J.put(o, "origin", type == 1 || near ? 1 : 5);
            arr.add(o);
        }
        int owned = 0;
        for (Store.GeoChat g : s.chats.values()) if (g.owner.equals(me.login)) owned++;
        return J.obj("chats", arr, "may_create", owned < 3 && me.karma >= s.rule("pen_chat_create", 0));
    }

    private void look(Req r, Store.GeoChat g) {
        String title = r.str("title");
        if (title != null) {
            title = title.trim();
            if (title.isEmpty() || title.length() > 60) throw J.err(5, "Bad chat title");
            g.title = title;
        }
        int color = r.num("color_id", g.color);
        if (color >= 1 && color <= 8) g.color = color;
        long cover = r.lng("cover_id", 0);
        if (cover > 0) {
            Store.Photo ph = s.photos.get(cover);
            if (ph == null || !ph.owner.equals(r.user.login)) throw J.err(3, "No such photo (cover_id)");
            g.coverId = cover;
        } else if (r.has("background_id")) {
            int bg = r.num("background_id", 0);
            boolean known = false;
            for (JsonElement set : s.constArr("covers", "sets"))
                for (JsonElement b : set.getAsJsonObject().getAsJsonArray("background")) known |= b.getAsJsonObject().get("id").getAsInt() == bg;
            if (!known) throw J.err(3, "No such cover (background_id)");
            g.background = bg;
            g.coverId = 0;
        }
    }

    private JsonObject create(Req r) {
        User me = r.user;
        double[] p = where(r);
        if (r.str("title") == null) throw J.err(5, "Enter the chat title");
        int owned = 0;
        for (Store.GeoChat g : s.chats.values()) if (g.owner.equals(me.login)) owned++;
        if (owned >= 3) throw J.err(18, "You already have three chats");
        int cost = s.rule("pen_chat_create", 0);
        if (!pay(me, cost)) return needKarma(me, cost);
        Store.GeoChat g = new Store.GeoChat();
        g.id = s.id(); g.owner = me.login; g.created = g.lastdate = Store.now(); g.lat = p[0]; g.lon = p[1];
        g.csum = s.token(4);
        g.priv = r.num("private", 0) == 1;
        g.pol = r.num("pol", 0); g.bage = r.num("bage", 0); g.tage = r.num("tage", 0);
        JsonElement firstCover = s.constArr("covers", "sets").size() > 0 ? s.constArr("covers", "sets").get(0).getAsJsonObject().getAsJsonArray("background").get(0) : null;
        g.background = firstCover == null ? 0 : firstCover.getAsJsonObject().get("id").getAsInt();
        look(r, g);
        s.chats.put(g.id, g);
        join(g, me);
        return J.obj("chat", v.chat(r.base(), g, me), "chat_id", g.id, "needpay_karma", 0, "karmacost", cost, "karma", me.karma);
    }

    private boolean canModerate(Store.GeoChat g, User u) {
        Store.Member m = g.members.get(u.login);
        return g.owner.equals(u.login) || (m != null && m.moder);
    }

    private JsonObject edit(Req r) {
        Store.GeoChat g = chat(r);
        if (!canModerate(g, r.user)) throw J.err(18, "Only the owner or a moderator can change the chat");
        int cost = s.rule("pen_chat_change", 0);
        if (!pay(r.user, cost)) return needKarma(r.user, cost);
        look(r, g);
        return J.obj("chat", v.chat(r.base(), g, r.user), "needpay_karma", 0, "karmacost", cost, "karma", r.user.karma);
    }

    private JsonObject state(Store.GeoChat g, User me) {
        Store.Member m = g.members.get(me.login);
        return J.obj("ban", m != null && m.ban, "subscr", m != null && m.subscr, "user_id", m == null ? 0 : m.userId,
                "icon_id", m == null ? 0 : m.icon, "icolor_id", m == null ? 0 : m.icolor, "owner_id", v.ownerId(g), "is_moder", canModerate(g, me));
    }

    private JsonObject messages(Req r) {
        Store.GeoChat g = chat(r);
        Store.Member mine = g.members.get(r.user.login);
        if (g.priv && mine == null) throw J.err(18, "This chat is private");
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, Math.min(200, r.num("limit", 50)));
        JsonArray arr = new JsonArray();
        for (int i = g.msgs.size() - 1 - offset; i >= 0 && arr.size() < limit; i--) arr.add(v.geoMsg(r.base(), g, g.msgs.get(i)));
        JsonObject o = state(g, r.user);
        o.add("messages", arr);
        J.put(o, "has_more", g.msgs.size() > offset + limit);
        return o;
    }

    private JsonObject post(Req r) {
        User me = r.user;
        Store.GeoChat from = chat(r);
        Store.GeoChat g = r.lng("chat_id_to", 0) > 0 ? s.chats.get(r.lng("chat_id_to", 0)) : from;
        if (g == null) throw J.err(2, "No such chat");
        Store.Member m = g.members.get(me.login);
        if (g.priv && m == null) throw J.err(12, "This chat is private: join by invitation");
        if (m != null && m.ban) throw J.err(12, "You are banned in this chat");
        String text = r.str("msg", "").trim();
        if (text.length() > 2000) throw J.err(11, "The message is too long");
        List<Map<String, String>> att = a.messages.attachments(r, me);
        if (text.isEmpty() && att.isEmpty()) throw J.err(11, "The message is empty");
        int cost = 0;
        if (att.stream().anyMatch(x -> "image".equals(x.get("type")))) {
            cost = s.rule("pen_photo_post", 0);
            if (me.karma < s.rule("min_karma_pic_post", 0) || !pay(me, cost)) return needKarma(me, Math.max(cost, s.rule("min_karma_pic_post", 0)));
        }
        if (g.pol > 0 && (g.pol & me.sex) == 0 || g.bage > 0 && Store.age(me) < g.bage || g.tage > 0 && Store.age(me) > g.tage)
            throw J.err(18, "This chat is for other people (sex or age)");
        m = join(g, me);
        Store.GeoMsg gm = new Store.GeoMsg();
        gm.muid = s.id(); gm.time = Store.now(); gm.userId = m.userId; gm.login = me.login; gm.text = text; gm.attach = att.isEmpty() ? null : att;
        long to = r.lng("user_id_to", 0);
        if (to > 0) gm.userIdTo = to;
        g.msgs.add(gm);
        g.lastdate = gm.time;
        m.seen = gm.muid;
        for (Map.Entry<String, Store.Member> e : g.members.entrySet()) {
            User u = s.live(e.getKey());
            if (u != null && u != me && e.getValue().subscr) s.pushCounts(u);
        }
        JsonObject o = J.obj("time", gm.time, "muid", gm.muid, "user_id", m.userId, "icon_id", m.icon, "icolor_id", m.icolor,
                "avaurl", m.ava != null ? m.ava : v.avatar(r.base(), me, me), "needpay_karma", 0);
        if (cost > 0) J.put(o, "karmacost", cost);
        return o;
    }

    private JsonObject avatar(Req r) {
        User me = r.user;
        Store.Photo ph = s.photos.get(r.lng("ava_id", 0));
        if (ph == null || !ph.owner.equals(me.login)) throw J.err(11, "No such photo (ava_id)");
        int cost = s.rule("pen_ava_set", 0);
        if (!pay(me, cost)) return needKarma(me, cost);
        long chatId = r.lng("chat_id", 0);
        List<Store.Member> targets = new ArrayList<>();
        if (chatId == 0) for (Store.GeoChat g : s.chats.values()) { if (g.members.containsKey(me.login)) targets.add(g.members.get(me.login)); }
        else {
            Store.GeoChat g = chat(r);
            targets.add(join(g, me));
        }
        String url = Views.photoUrl(r.base(), ph.id);
        Runnable apply = () -> {
            if (ph.state != 0) return;
            if (chatId == 0) { me.chatAva = url; me.chatAvaModer = null; }
            for (Store.Member m : targets) { m.ava = url; m.avaModer = null; }
        };
        if (ph.state == 0) apply.run();
        else { for (Store.Member m : targets) m.avaModer = url; if (chatId == 0) me.chatAvaModer = url; s.later(3000, apply); }
        return J.obj("needpay_karma", 0, "karmacost", cost, "karma", me.karma, "avaurl_moder", ph.state == 0 ? null : url);
    }

    private JsonObject moder(Req r) {
        Store.GeoChat g = chat(r);
        if (!g.owner.equals(r.user.login)) throw J.err(18, "Only the owner appoints moderators");
        member(g, r.lng("user_id", 0)).getValue().moder = r.num("permission", 0) == 1;
        return new JsonObject();
    }

    private JsonObject blame(Req r) {
        Store.GeoChat g = chat(r);
        Map.Entry<String, Store.Member> t = member(g, r.lng("user_id", 0));
        if (t.getKey().equals(r.user.login)) throw J.err(3, "This is you");
        Store.Member m = t.getValue();
        User target = s.user(t.getKey());
        if (m.blamedBy.add(r.user.login) && target != null) {
            target.karma = Math.max(0, target.karma - s.rule("pen_user_blamed", 0));
            if (!m.ban && (canModerate(g, r.user) || m.blamedBy.size() >= 3)) {
                m.ban = true;
                target.karma = Math.max(0, target.karma - s.rule("pen_user_banned", 0));
            }
        }
        return J.obj("ban", m.ban);
    }

    private JsonObject dating(Req r) {
        Store.GeoChat g = chat(r);
        Map.Entry<String, Store.Member> t = member(g, r.lng("user_id", 0));
        User target = s.live(t.getKey());
        if (target == null || target == r.user) throw J.err(2, "No such user");
        if (g.datingAsked.contains(r.user.login + "\n" + target.login)) throw J.err(4, "You have already asked this user");
        int cost = s.rule("pen_user_dating", 0);
        if (!pay(r.user, cost)) return needKarma(r.user, cost);
        g.datingAsked.add(r.user.login + "\n" + target.login);
        a.messages.deliver(r.base(), r.user, target, r.user.name + " from the chat \u00ab" + g.title + "\u00bb would like to get acquainted.", null, null);
        return J.obj("needpay_karma", 0, "karmacost", cost, "karma", r.user.karma);
    }

    private JsonObject invite(Req r) {
        User me = r.user;
        Store.GeoChat to = s.chats.get(r.lng("chat_id_to", 0));
        if (to == null) throw J.err(2, "No such chat (chat_id_to)");
        Store.Member mine = to.members.get(me.login);
        if (mine == null || !mine.subscr) throw J.err(18, "Join the chat before inviting");
        User target = r.has("login") ? s.live(r.str("login")) : s.live(member(chat(r), r.lng("user_id", 0)).getKey());
        if (target == null || target == me) throw J.err(2, "No such user");
        Map<String, String> at = new java.util.LinkedHashMap<>();
        at.put("type", "gcinvite"); at.put("id", String.valueOf(to.id)); at.put("chat_id_to", String.valueOf(to.id));
        at.put("avaurl", to.coverId > 0 ? Views.photoUrl(r.base(), to.coverId) : Views.coverUrl(r.base(), to.background));
        at.put("title", to.title); at.put("csum", to.csum);
        List<Map<String, String>> att = new ArrayList<>();
        att.add(at);
        a.messages.deliver(r.base(), me, target, "", att, null);
        return new JsonObject();
    }

    private JsonObject subscribe(Req r) {
        Store.GeoChat g = chat(r);
        Store.Member m = g.members.get(r.user.login);
        if (m != null && m.ban) throw J.err(12, "You are banned in this chat");
        if (m != null && m.subscr) throw new J.Err(4, "You are already in this chat", J.obj("chat", v.chat(r.base(), g, r.user)));
        if (g.priv && m == null && !g.csum.equals(r.str("csum"))) throw J.err(18, "This chat is private: an invitation is needed");
        join(g, r.user);
        return J.obj("chat", v.chat(r.base(), g, r.user));
    }

    private JsonObject improve(Req r) {
        User me = r.user;
        if (Store.now() - me.freeKarmaAt < 86400) throw J.err(12, "Free karma can be taken once a day");
        me.freeKarmaAt = Store.now();
        me.karma += s.rule("free_karma", 10);
        return J.obj("karma", me.karma, "free_karma", -1);
    }
}
