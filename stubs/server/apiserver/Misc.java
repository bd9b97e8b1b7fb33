// API server replacement (a stand-in for the app's backend, which can't be had): payments, gifts, calls, streams, push and notices.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Misc {
    private final ApiServer a;
    private final Store s;
    private final Views v;

    Misc(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() {
        a.user("a-mapi_payment", this::payment);
        a.user("a-payment", this::bill);
        a.user("a-plcard", this::plcard);
        a.user("a-bonuselite", this::bonusElite);
        a.user("a-giftcat", this::giftcat);
        a.user("a-videocall", this::videocall);
        a.user("a-calloffer", this::calloffer);
        a.user("a-pushenable", r -> { token(r, true); return new JsonObject(); });
        a.user("a-pushdisable", r -> { token(r, false); return new JsonObject(); });
        a.anon("a-setnotify", this::setnotify);
        a.user("a-review", r -> note(s.reviews, r, "comment", "rating"));
        a.user("a-statistics", r -> note(s.notes, r, "events"));
        a.user("a-phinvite", r -> note(s.notes, r, "list"));
        a.user("a-phbimport", r -> note(s.notes, r, "list", "phone", "chatid"));
        a.user("a-phbsend", r -> note(s.notes, r, "list", "chatid"));
        a.user("a-events", this::events);
        a.user("a-upnotify", this::upnotify);
        a.user("a-searchtrn", this::searchStreams);
        for (String ep : new String[]{"a-translationinit", "a-translationclose", "a-translationupdate", "a-translationsubscribe",
                "a-translationunsubscribe", "a-translationstatus", "a-translationlike", "a-translationaudio", "a-translationowner",
                "a-translationpartner"}) a.user(ep, this::stream);
        a.user("a-translationcurrlist", this::streamUsers);
        a.user("a-translationtoplist", this::topStreams);
        a.user("a-showfavorites", this::favStreamers);
    }

    private JsonObject note(List<JsonObject> to, Req r, String... keys) {
        JsonObject n = J.obj("type", r.endpoint, "login", r.user == null ? null : r.user.login, "time", Store.now());
        int count = 0;
        for (String k : keys) if (r.has(k)) { J.put(n, k, r.str(k, "")); count += r.str(k, "").isEmpty() ? 0 : r.str(k, "").split("[,;]").length; }
        to.add(n);
        return J.obj("count", count);
    }

    // ---------- payments ----------
    private void setBalance(User u, int n) { u.balance = n; s.block(u, "balance").addProperty("balance", n); }

    private JsonObject lot(String product) {
        JsonObject svc = s.consts.getAsJsonObject("service");
        for (Map.Entry<String, JsonElement> e : svc.entrySet())
            for (JsonElement l : e.getValue().getAsJsonArray()) {
                JsonObject o = l.getAsJsonObject();
                if (product.equals(o.has("label") ? o.get("label").getAsString() : null) || product.equals(o.has("lotid") ? o.get("lotid").getAsString() : null)) {
                    JsonObject c = o.deepCopy();
                    c.addProperty("kind", e.getKey());
                    return c;
                }
            }
        return null;
    }

    private JsonObject payment(Req r) {
        User u = r.user;
        long now = Store.now();
        if (r.has("product")) {
            String product = r.str("product"), token = r.str("token");
            if (product == null || token == null) throw J.err(3, "No product or purchase token");
            if (s.paymentTokens.contains(token)) return J.obj("elite_t", u.eliteUntil, "balance", u.balance);
            s.paymentTokens.add(token);
            s.payments.add(J.obj("login", u.login, "product", product, "token", token, "currency", r.str("currency"), "price", r.dbl("price"),
                    "psr", r.session.paysource, "time", now));
            JsonObject lot = lot(product);
            String kind = lot == null ? "elite_card" : lot.get("kind").getAsString();
            String msg;
            if (kind.startsWith("purse")) {
                int add = lot.get("amount").getAsInt() + (lot.has("bonus") ? lot.get("bonus").getAsInt() : 0);
                setBalance(u, u.balance + add);
                msg = "Your balance is topped up by " + add;
            } else {
                int days = lot != null && lot.has("period") ? lot.get("period").getAsInt() : 30;
                u.eliteUntil = Math.max(now, u.eliteUntil) + days * 86400L;
                u.cardSubscr = J.obj("card_mask", "store", "period", days, "srv", product, "date_create", now);
                msg = "Premium is active for " + days + " days";
            }
            s.push(u, "popup", J.obj("msg", msg, "time", now));
            return J.obj("elite_t", u.eliteUntil, "balance", u.balance, "msg", msg);
        }
        String service = r.str("service", "");
        int cost = s.tariff(service, -1);
        if (service.equals("sticks"))
            for (JsonElement set : s.constArr("sticks", "sets"))
                if (set.getAsJsonObject().get("id").getAsInt() == r.num("id", -1)) cost = set.getAsJsonObject().get("cost").getAsInt();
        if (cost < 0) throw J.err(14, "Unknown service");
        JsonObject res = J.obj("cost", cost, "balance", u.balance, "bonus", 0, "karma", String.valueOf(u.karma), "elite_t", u.eliteUntil,
                "pstn_site", s.rank(u), "pstn_city", s.rankInCity(u), "vip_t", 0);
        if (r.num("approve", 1) == 0) return J.put(res, "approve", 0);
        if (u.balance < cost) throw new J.Err(17, "Not enough money on the balance", res);
        String msg = perform(r, u, service, cost);
        setBalance(u, u.balance - cost);
        s.payments.add(J.obj("login", u.login, "service", service, "cost", cost, "time", Store.now()));
        return J.obj("approve", 1, "cost", cost, "balance", u.balance, "bonus", 0, "karma", String.valueOf(u.karma), "elite_t", u.eliteUntil,
                "msg", msg, "pstn_site", s.rank(u), "pstn_city", s.rankInCity(u), "vip_t", 0);
    }

    private String perform(Req r, User u, String service, int cost) {
        switch (service) {
            case "contact_add": {
                User t = s.live(r.str("login"));
                if (t == null) throw J.err(2, "No such user");
                if (!u.paidContacts.add(t.login)) throw J.err(4, "The contact is already bought");
                return "You can call " + t.name;
            }
            case "gift": {
                User t = s.live(r.str("login"));
                if (t == null) throw J.err(2, "No such user");
                int id = r.num("id", -1);
                boolean known = false;
                for (JsonElement c : s.constArr("gifts", "giftcat"))
                    for (JsonElement g : c.getAsJsonObject().getAsJsonArray("gifts")) known |= g.getAsJsonObject().get("id").getAsInt() == id;
                if (!known) throw J.err(14, "No such gift");
                Store.Gift g = new Store.Gift();
                g.id = id; g.date = Store.now(); g.from = u.login; g.text = r.str("comment", ""); g.priv = r.num("private", 0) == 1;
                s.gifts.computeIfAbsent(t.login, k -> new ArrayList<>()).add(g);
                Map<String, String> at = new LinkedHashMap<>();
                at.put("type", "gift"); at.put("id_gift", String.valueOf(id)); at.put("text", g.text);
                List<Map<String, String>> att = new ArrayList<>();
                att.add(at);
                a.messages.deliver(r.base(), u, t, g.text, att, null);
                return "The gift is sent";
            }
            case "sticks": {
                int id = r.num("id", -1);
                boolean known = false;
                for (JsonElement set : s.constArr("sticks", "sets")) known |= set.getAsJsonObject().get("id").getAsInt() == id;
                if (!known) throw J.err(14, "No such sticker set");
                if (!u.mysticks.add(id)) throw J.err(4, "You already have this sticker set");
                return "The sticker set is yours";
            }
            case "up": u.upTime = Store.now(); return "Your profile is raised in the search";
            case "meeting_up": {
                Store.Meeting m = s.meetings.get(r.lng("id", 0));
                if (m == null || !m.login.equals(u.login)) throw J.err(2, "No such meeting");
                m.up = Store.now();
                return "The meeting is raised";
            }
            case "donate": {
                Store.Stream st = s.streams.get(r.str("translation", ""));
                if (st == null || !st.open) throw J.err(2, "No such stream");
                st.sum += cost;
                st.donors.merge(u.login, cost, Integer::sum);
                User owner = s.user(st.owner);
                setBalance(owner, owner.balance + cost);
                s.push(owner, "donate_tr", J.obj("id", s.id(), "prof", v.user(r.base(), u, owner, 0), "translation", translation(r, st)));
                return "Thank you";
            }
            default: return "Paid";
        }
    }

    private JsonObject bill(Req r) {
        String paysys = r.str("paysys", "");
        if (!paysys.equals("micropay") && !paysys.equals("oplatacom")) throw J.err(3, "Unknown payment system (paysys)");
        int amount = r.num("amount", 0);
        if (amount <= 0) throw J.err(3, "Bad amount");
        if (paysys.equals("micropay") && r.str("phone", "").replaceAll("[^0-9]", "").length() < 10) throw J.err(3, "Bad phone number");
        long id = s.id();
        // The bill is recorded; no outside payment system is reachable from here to settle it.
        s.payments.add(J.obj("bill_id", id, "login", r.user.login, "paysys", paysys, "amount", amount, "service", r.str("service"),
                "psr", r.str("psr", r.session.paysource), "recurring", r.num("userec", 0), "status", "created", "time", Store.now()));
        return J.obj("bill_id", id, "status", "created");
    }

    private JsonObject plcard(Req r) {
        User u = r.user;
        if (r.num("eliteunsubscribe", 0) != 1) throw J.err(3, "Nothing to do");
        if (u.cardSubscr == null || (r.has("srv") && !u.cardSubscr.get("srv").getAsString().equals(r.str("srv")))) throw J.err(2, "No such subscription");
        u.cardSubscr = null;
        return new JsonObject();
    }

    private JsonObject bonusElite(Req r) {
        User u = r.user;
        if (u.eliteTrialUsed) throw J.err(12, "The free premium has already been used");
        u.eliteTrialUsed = true;
        u.eliteUntil = Math.max(Store.now(), u.eliteUntil) + 3 * 86400;
        return J.obj("elite_t", u.eliteUntil);
    }

    private JsonObject giftcat(Req r) {
        User t = r.has("login") ? s.live(r.str("login")) : r.user;
        if (t == null) throw J.err(2, "No such user");
        List<Store.Gift> list = new ArrayList<>(s.gifts.getOrDefault(t.login, List.of()));
        list.sort(Comparator.comparingLong(g -> -g.date));
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, r.num("limit", 50));
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            Store.Gift g = list.get(i);
            boolean show = !g.priv || t == r.user || g.from.equals(r.user.login);
            User from = s.user(g.from);
            arr.add(J.obj("id_gift", g.id, "date", g.date, "text", show ? J.html(g.text) : "", "private", g.priv,
                    "user", show && from != null ? v.user(r.base(), from, r.user, 0) : null));
        }
        return J.obj("gifts", arr, "more", list.size() > offset + limit);
    }

    // ---------- video calls ----------
    private Store.Call callWith(User me, User t) {
        for (Store.Call c : s.calls.values())
            if (c.ended == 0 && ((c.caller.equals(me.login) && c.callee.equals(t.login)) || (c.callee.equals(me.login) && c.caller.equals(t.login)))) return c;
        return null;
    }

    private JsonObject attach(Req r, Store.Call c, User me) {
        boolean caller = c.caller.equals(me.login);
        String other = caller ? c.callee : c.caller, host = r.base().substring(7);
        return J.obj("login", other, "channel", c.channel, "input", "rtmp://" + host + "/vc/" + c.channel + "/" + other,
                "output", "rtmp://" + host + "/vc/" + c.channel + "/" + me.login, "input_audio", caller ? c.calleeAudio : c.callerAudio,
                "output_audio", caller ? c.callerAudio : c.calleeAudio, "key", Store.md5(c.channel + me.login).substring(0, 16), "status", "ready");
    }

    private JsonObject connect(Req r, Store.Call c, User me) {
        JsonObject o = attach(r, c, me);
        String host = r.base().substring(7);
        String h = host.contains(":") ? host.substring(0, host.lastIndexOf(':')) : host;
        o.add("iceServers", J.el(List.of(J.obj("urls", "stun:" + h + ":3478", "username", "", "credential", ""))));
        J.put(o, "signalUrl", a.signal().url());
        J.put(o, "is_imitation", 0);
        J.put(o, "max_duration", 3600);
        return o;
    }

    private void tell(Req r, Store.Call c, User from, int act) {
        User to = s.live(c.caller.equals(from.login) ? c.callee : c.caller);
        if (to == null) return;
        JsonObject prof = v.user(r.base(), from, to, 0);
        s.push(to, "video_call", J.obj("act", act, "attach", attach(r, c, to), "prof", prof, "timestamp", Store.now()));
    }

    private JsonObject videocall(Req r) {
        User me = r.user;
        String act = r.str("act", "");
        if (act.equals("rating") || act.equals("grade")) {
            Store.Call c = null;
            for (Store.Call x : s.calls.values()) if (r.str("arch_id", "").equals(x.archId)) c = x;
            if (c == null || (!c.caller.equals(me.login) && !c.callee.equals(me.login))) throw J.err(2, "No such call");
            if (act.equals("rating")) { c.rating = Math.max(0, Math.min(5, r.num("level", 0))); return J.obj("arch_id", c.archId, "level", String.valueOf(c.rating)); }
            c.grade = Math.max(1, Math.min(4, r.num("rating", 1)));
            return J.obj("arch_id", c.archId, "rating", String.valueOf(c.grade));
        }
        User t = s.live(r.str("login"));
        if (t == null || t == me) throw J.err(2, "No such user");
        Store.Call c = callWith(me, t);
        switch (act) {
            case "call": {
                if (c != null) {
                    if (c.callee.equals(me.login) && !c.answered) { c.answered = true; tell(r, c, me, 2); }
                    return connect(r, c, me);
                }
                if (!t.videoCalls || t.incomeCallsDisabled || s.fid(t.login, me.login) == 3) throw J.err(18, "This user does not take calls");
                if (!t.callsFree && !s.mutual(me.login, t.login) && !me.paidContacts.contains(t.login) && !me.elite(Store.now()))
                    throw J.err(17, "Buy the contact to call this user");
                c = new Store.Call();
                c.channel = s.token(8); c.caller = me.login; c.callee = t.login; c.started = Store.now();
                s.calls.put(c.channel, c);
                s.rang.computeIfAbsent(me.login, k -> new java.util.HashMap<>()).put(t.login, c.started);
                tell(r, c, me, 0);
                return connect(r, c, me);
            }
            case "update":
                if (c == null) throw J.err(2, "No call with this user");
                return connect(r, c, me);
            case "audio":
                if (c == null) throw J.err(2, "No call with this user");
                if (c.caller.equals(me.login)) c.callerAudio = r.num("value", 1); else c.calleeAudio = r.num("value", 1);
                tell(r, c, me, 2);
                return connect(r, c, me);
            case "close":
                if (c == null) throw J.err(2, "No call with this user");
                c.ended = Store.now();
                c.archId = String.valueOf(s.id());
                tell(r, c, me, 1);
                a.signal().ended(c);
                return J.obj("arch_id", c.archId, "detail", J.obj("arch_id", c.archId));
            default: throw J.err(3, "Unknown action (act)");
        }
    }

    private JsonObject calloffer(Req r) {
        switch (r.str("act", "")) {
            case "add": case "agree": r.user.videoCalls = true; r.user.incomeCallsDisabled = false; break;
            case "del": case "taboo": r.user.incomeCallsDisabled = true; break;
            default: throw J.err(3, "Unknown action (act)");
        }
        return new JsonObject();
    }

    // ---------- push, notices ----------
    private void token(Req r, boolean on) {
        String t = r.str("token");
        if (t == null) throw J.err(3, "No token");
        if (on) r.user.pushTokens.add(t); else r.user.pushTokens.remove(t);
    }

    private JsonObject setnotify(Req r) {
        String what = r.str("notify", ""), val = r.str("val", "");
        if (what.equals("paysource")) r.session.paysource = val;
        if (what.equals("fb_token") && r.user != null && !val.isEmpty()) r.user.pushTokens.add(val);
        s.notes.add(J.obj("type", "setnotify", "notify", what, "val", val, "login", r.user == null ? null : r.user.login,
                "bot_login", r.str("bot_login"), "bot_type", r.str("bot_type"), "time", Store.now()));
        return new JsonObject();
    }

    private JsonObject events(Req r) {
        long id = r.lng("id", 0);
        JsonObject ev = null;
        for (JsonObject e : r.user.events) if (e.get("id").getAsLong() == id) ev = e;
        if (ev == null) throw J.err(2, "No such event");
        switch (r.str("type", "info")) {
            case "delete": r.user.events.remove(ev); return new JsonObject();
            case "accept": ev.getAsJsonObject("attach").addProperty("accept", 1); break;
            case "cancel": ev.getAsJsonObject("attach").addProperty("accept", 0); break;
            default: break;
        }
        return J.obj("event", ev.deepCopy());
    }

    private JsonObject upnotify(Req r) {
        Store.Photo p = s.photos.get(r.lng("image", 0));
        if (p == null || !p.owner.equals(r.user.login) || p.state != 0) throw J.err(13, "No such photo (image)");
        String notice = r.str("notice", "");
        if (notice.length() > 200) throw J.err(5, "The text is too long");
        r.user.galFoto = Views.photoUrl(r.base(), p.id);
        r.user.galNotice = J.html(notice);
        r.user.galTime = Store.now();
        return new JsonObject();
    }

    // ---------- streams ----------
    private JsonObject translation(Req r, Store.Stream st) {
        User owner = s.user(st.owner);
        long dur = Store.now() - st.started;
        return J.obj("translation", st.id, "all_subscribers", st.allSubs.size(), "audio", st.audio, "ban", 0, "chat_id", 0,
                "client_label", st.label, "duration", dur, "group", 0, "isgroup", !st.partners.isEmpty(), "last_webrtc_label", 0,
                "likes", st.likes, "pass", "", "presenters", 1 + st.partners.size(), "snapshot", owner == null ? "" : v.avatar(r.base(), owner, null),
                "source", 0, "subscribers", st.subs.size(), "sum", st.sum, "top", J.obj("ban", 0, "duration", dur, "likes", st.likes, "sum", st.sum, "tries_count", 0),
                "tries_count", 0, "webrtc_label", st.agoraUid, "webrtc_label_bad", 0, "open", st.open);
    }

    private Store.Stream mine(User u) {
        for (Store.Stream st : s.streams.values()) if (st.open && st.owner.equals(u.login)) return st;
        return null;
    }

    private Store.Stream named(Req r) {
        Store.Stream st = s.streams.get(r.str("translation", ""));
        if (st == null) throw J.err(2, "No such stream");
        return st;
    }

    private void statTr(Req r, Store.Stream st, User who, int action, User to) {
        if (to == null) return;
        s.push(to, "stat_tr", J.obj("action", action, "prof", J.obj("age", Store.age(who), "elite", who.elite(Store.now()), "foto", v.avatar(r.base(), who, null),
                "login", who.login, "name", who.name, "sex", who.sex, "uid", who.uid), "translation", translation(r, st)));
    }

    private JsonObject stream(Req r) {
        User me = r.user;
        Store.Stream st;
        switch (r.endpoint) {
            case "a-translationinit":
                st = mine(me);
                if (st == null) {
                    st = new Store.Stream();
                    st.id = String.valueOf(s.id()); st.owner = me.login; st.started = Store.now();
                    s.streams.put(st.id, st);
                    for (User u : s.users.values()) if (u.favStreamers.contains(me.login) && !u.deleted) s.push(u, "new_tr", new JsonObject());
                }
                st.label = r.str("label", st.label == null ? "" : st.label);
                return translation(r, st);
            case "a-translationclose":
                st = mine(me);
                if (st == null) throw J.err(2, "You are not streaming");
                st.open = false;
                for (String l : st.subs) { User u = s.live(l); if (u != null) s.push(u, "stop_tr", J.obj("translation", translation(r, st))); }
                return translation(r, st);
            case "a-translationupdate":
                st = mine(me);
                if (st == null) throw J.err(2, "You are not streaming");
                if (r.has("agora_uid")) st.agoraUid = r.str("agora_uid", "");
                if (r.has("label")) st.label = r.str("label", "");
                return translation(r, st);
            case "a-translationaudio":
                st = mine(me);
                if (st == null) throw J.err(2, "You are not streaming");
                st.audio = r.num("audio", 1) != 0 ? 1 : 0;
                for (String l : st.subs) statTr(r, st, me, 6, s.live(l));
                return translation(r, st);
            case "a-translationsubscribe": case "a-translationunsubscribe":
                st = named(r);
                if (!st.open) throw J.err(2, "The stream has ended");
                boolean sub = r.endpoint.equals("a-translationsubscribe");
                if (sub ? st.subs.add(me.login) : st.subs.remove(me.login)) statTr(r, st, me, sub ? 2 : 3, s.live(st.owner));
                if (sub) st.allSubs.add(me.login);
                return translation(r, st);
            case "a-translationstatus": case "a-translationlike":
                st = named(r);
                if (r.num("like", 0) > 0) {
                    if (!st.open) throw J.err(2, "The stream has ended");
                    st.likes++;
                    statTr(r, st, me, 4, s.live(st.owner));
                }
                return translation(r, st);
            case "a-translationowner": {
                st = mine(me);
                if (st == null) throw J.err(2, "You are not streaming");
                User t = s.live(r.str("login"));
                if (t == null) throw J.err(2, "No such user");
                String act = r.str("act", "");
                switch (act) {
                    case "add": st.partners.add(t.login); s.push(t, "partner_add", new JsonObject()); break;
                    case "del": st.partners.remove(t.login); s.push(t, "partner_del", new JsonObject()); break;
                    case "select": s.push(t, "partner_select", new JsonObject()); break;
                    case "unselect": s.push(t, "partner_unselect", new JsonObject()); break;
                    case "update": break;
                    default: throw J.err(3, "Unknown action (act)");
                }
                return translation(r, st);
            }
            default: { // a-translationpartner
                st = named(r);
                if (!st.partners.contains(me.login)) throw J.err(18, "You are not a co-streamer of this stream");
                if ("del".equals(r.str("act"))) { st.partners.remove(me.login); statTr(r, st, me, 8, s.live(st.owner)); }
                else statTr(r, st, me, 7, s.live(st.owner));
                return translation(r, st);
            }
        }
    }

    private JsonObject streamList(Req r, List<Store.Stream> list, int offset, int limit) {
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            JsonObject o = translation(r, list.get(i));
            o.add("prof", v.user(r.base(), s.user(list.get(i).owner), r.user, 0));
            arr.add(o);
        }
        boolean more = list.size() > offset + limit;
        return J.obj("data", arr, "more", more, "has_more", more);
    }

    private JsonObject searchStreams(Req r) {
        int type = Math.max(0, r.num("type", 0)), spol = r.num("spol", 0);
        List<Store.Stream> list = new ArrayList<>();
        for (Store.Stream st : s.streams.values()) {
            User o = s.live(st.owner);
            if (st.open && o != null && (spol <= 0 || spol == 3 || o.sex == spol)) list.add(st);
        }
        if (type == 1) list.sort(Comparator.comparingInt(st -> -st.subs.size()));
        else if (type == 2) list.sort(Comparator.comparingLong(st -> { long d = s.distance(r.user, s.user(st.owner)); return d < 0 ? Long.MAX_VALUE : d; }));
        else list.sort(Comparator.comparingLong(st -> -st.started));
        int p = Math.max(0, r.num("p", 0));
        return streamList(r, list, p * 20, 20);
    }

    private JsonObject topStreams(Req r) {
        String act = r.str("act", "topsum");
        List<Store.Stream> list = new ArrayList<>(s.streams.values());
        list.removeIf(st -> s.live(st.owner) == null);
        list.sort(Comparator.comparingInt(st -> act.equals("toplike") ? -st.likes : act.equals("topsubscribe") ? -st.allSubs.size() : -st.sum));
        return streamList(r, list, Math.max(0, r.num("offset", 0)), Math.max(1, r.num("limit", 20)));
    }

    private JsonObject streamUsers(Req r) {
        Store.Stream st = named(r);
        List<String> logins = new ArrayList<>(r.str("act", "subscribelist").equals("sumlist") ? st.donors.keySet() : st.subs);
        if (r.str("act", "").equals("sumlist")) logins.sort(Comparator.comparingInt(l -> -st.donors.get(l)));
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, r.num("limit", 20));
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(logins.size(), offset + limit); i++) {
            User u = s.live(logins.get(i));
            if (u != null) arr.add(J.put(v.user(r.base(), u, r.user, 0), "sum", st.donors.getOrDefault(u.login, 0)));
        }
        boolean more = logins.size() > offset + limit;
        return J.obj("data", arr, "more", more, "has_more", more);
    }

    private JsonObject favStreamers(Req r) {
        String act = r.str("act", "ownlist");
        if (!act.equals("ownlist")) {
            User t = s.live(r.str("login"));
            if (t == null || t == r.user) throw J.err(2, "No such user");
            if (act.equals("add")) r.user.favStreamers.add(t.login);
            else if (act.equals("del")) r.user.favStreamers.remove(t.login);
            else throw J.err(3, "Unknown action (act)");
            return new JsonObject();
        }
        List<String> logins = new ArrayList<>(r.user.favStreamers);
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, r.num("limit", 20));
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(logins.size(), offset + limit); i++) {
            User u = s.live(logins.get(i));
            if (u != null) arr.add(v.user(r.base(), u, r.user, 0));
        }
        boolean more = logins.size() > offset + limit;
        return J.obj("data", arr, "more", more, "has_more", more);
    }
}
