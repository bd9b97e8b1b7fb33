// API server replacement (a stand-in for the app's backend, which can't be had): private messages and contact folders (a-mapi).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the a-mapi endpoint for private messages. mapi picks one action by which request key is
 * present, checking them in a fixed order (the gfl flag, then snd, gmh, srd, gui, fav/blk/res/del,
 * gcl), so a request carrying several keys runs only the first match. Messages live in the Store
 * as one dialog list per pair of users. Each user also has a Contact per partner: its fid indexes
 * FOLDERS (1 Incoming, 2 Favourites, 3 Blocked, 4 Trash), and its ts orders the contact list,
 * newest first. send runs its checks and then calls deliver, which appends the message, stamps
 * both contacts with its time, moves either side out of Trash, and pushes the message and fresh
 * counts to the recipient; Misc also calls deliver for gifts. freeLeft limits a sender without
 * premium to free_messages_per_chat messages since the partner last wrote, counted from the end of
 * the dialog: with the rule at 20 and 18 trailing messages of mine, it returns 2, and at 20 or
 * more it returns 0 and send refuses.
 */
final class Messages {
    private static final String[] FOLDERS = {"", "Incoming", "Favourites", "Blocked", "Trash"};
    private final ApiServer a;
    private final Store s;
    private final Views v;

    Messages(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() { a.user("a-mapi", this::mapi); }

    private JsonObject mapi(Req r) {
        if (r.flags.contains("gfl")) return folders(r);
        if (r.has("snd")) return send(r);
        if (r.has("gmh")) return history(r);
        if (r.has("srd")) return markRead(r);
        if (r.has("gui")) return info(r);
        for (String k : new String[]{"fav", "blk", "res", "del"}) if (r.has(k)) return move(r, k);
        if (r.has("gcl")) return contacts(r);
        throw J.err(3, "Unknown a-mapi action");
    }

    private User other(Req r, String key) {
        User t = s.live(r.str(key));
        if (t == null) throw J.err(2, "No such user");
        if (t == r.user) throw J.err(3, "This is you");
        return t;
    }

    /** Stores a message from -> to, files both sides' contacts and tells the recipient. */
    Store.Msg deliver(String base, User from, User to, String text, List<Map<String, String>> attach, String mid) {
        Store.Msg m = new Store.Msg();
        m.muid = s.id(); m.time = Store.now(); m.from = from.login; m.to = to.login; m.text = text; m.mid = mid;
        m.attach = attach == null || attach.isEmpty() ? null : attach;
        s.dialog(from.login, to.login).add(m);
        Store.Contact mine = s.contact(from.login, to.login), theirs = s.contact(to.login, from.login);
        mine.ts = theirs.ts = m.time;
        if (mine.fid == 4) mine.fid = 1;
        if (theirs.fid == 4) theirs.fid = 1;
        JsonObject up = J.obj("muid", String.valueOf(m.muid), "msg", J.html(text), "time", m.time, "prof", v.user(base, from, to, 0));
        if (m.attach != null) up.add("attach", J.el(m.attach));
        s.push(to, "mess", up);
        s.pushCounts(to);
        return m;
    }

    private JsonObject send(Req r) {
        User me = r.user, t = other(r, "snd");
        if (s.fid(t.login, me.login) == 3) throw J.err(18, "This user does not accept your messages");
        if (s.fid(me.login, t.login) == 3) throw J.err(18, "You have blocked this user: unblock to write");
        JsonObject f = t.blocks.get("filter");
        if (f != null && f.has("photo") && f.get("photo").getAsInt() != 0 && me.avatar == 0)
            throw J.err(18, "This user accepts messages only from users with a photo");
        if (f != null && f.has("proof") && f.get("proof").getAsInt() != 0 && !me.proof)
            throw J.err(18, "This user accepts messages only from verified users");
        String text = r.str("msg", "");
        if (text.length() > 5000) throw J.err(5, "The message is too long");
        String iphone = r.str("iphone");
        if (iphone != null && !iphone.equals(Store.crc(text))) throw J.err(3, "Check value mismatch (iphonecrc)");
        List<Map<String, String>> att = attachments(r, me);
        if (text.trim().isEmpty() && att.isEmpty()) throw J.err(5, "The message is empty");
        if (!me.elite(Store.now()) && LINK.matcher(text).find()) s.captcha(r);
        int free = freeLeft(me, t);
        if (free == 0) throw J.err(8, t.name + " has not answered your last " + s.rule("free_messages_per_chat", 20)
                + " messages: premium lets you write on without limits");
        Store.Msg m = deliver(r.base(), me, t, text, att, r.str("mid"));
        return J.obj("muid", String.valueOf(m.muid), "mid", m.mid, "time", m.time);
    }

    /** A link in the text of a message (anti-spam: senders without premium enter the code from a picture). */
    private static final Pattern LINK = Pattern.compile("(?i)(https?://|www\\.)\\S+");

    /**
     * Messages [me] may still send to [t] without premium: up to the rule free_messages_per_chat of my messages
     * since [t] last wrote to me; -1 = no limit (premium).
     */
    int freeLeft(User me, User t) {
        if (me.elite(Store.now())) return -1;
        List<Store.Msg> d = s.dialog(me.login, t.login);
        int out = 0;
        for (int i = d.size() - 1; i >= 0 && d.get(i).from.equals(me.login); i--) out++;
        return Math.max(0, s.rule("free_messages_per_chat", 20) - out);
    }

    /** image<N>, stick<N>, geocoord<N>, meeting<N> parameters, in the order of N. */
    List<Map<String, String>> attachments(Req r, User me) {
        TreeMap<Integer, Map<String, String>> byN = new TreeMap<>();
        Pattern p = Pattern.compile("(image|stick|geocoord|meeting)(\\d+)");
        for (String key : r.params.keySet()) {
            Matcher m = p.matcher(key);
            if (!m.matches()) continue;
            String val = r.str(key, "");
            Map<String, String> at = new LinkedHashMap<>();
            switch (m.group(1)) {
                case "image": {
                    Store.Photo ph = s.photos.get(r.lng(key, 0));
                    if (ph == null || !ph.owner.equals(me.login)) throw J.err(11, "No such photo (" + key + ")");
                    at.put("type", "image"); at.put("url", Views.photoUrl(r.base(), ph.id)); at.put("photoId", String.valueOf(ph.id));
                    break;
                }
                case "stick": {
                    int id = r.num(key, -1);
                    JsonObject set = stickerSet(id);
                    if (set == null) throw J.err(3, "No such sticker (" + key + ")");
                    if (set.has("cost") && set.get("cost").getAsInt() > 0 && !me.mysticks.contains(set.get("id").getAsInt()))
                        throw J.err(8, "Buy this sticker set first");
                    at.put("type", "stick"); at.put("id", String.valueOf(id));
                    break;
                }
                case "geocoord": {
                    String[] xy = val.split(",");
                    try {
                        at.put("type", "geocoord"); at.put("longitude", String.valueOf(Double.parseDouble(xy[0].trim())));
                        at.put("latitude", String.valueOf(Double.parseDouble(xy[1].trim())));
                    } catch (RuntimeException e) { throw J.err(3, "Bad coordinates (" + key + ")"); }
                    break;
                }
                default: {
                    String[] is = val.split(",");
                    at.put("type", "meeting"); at.put("id", is[0].trim()); at.put("status", is.length > 1 ? is[1].trim() : "0");
                }
            }
            byN.put(Integer.parseInt(m.group(2)) * 10 + java.util.Arrays.asList("image", "stick", "geocoord", "meeting").indexOf(m.group(1)), at);
        }
        return new ArrayList<>(byN.values());
    }

    JsonObject stickerSet(int stickerId) {
        for (JsonElement se : s.constArr("sticks", "sets"))
            for (JsonElement st : se.getAsJsonObject().getAsJsonArray("set"))
                if (st.getAsJsonObject().get("id").getAsInt() == stickerId) return se.getAsJsonObject();
        return null;
    }

    private JsonObject history(Req r) {
        User me = r.user, t = other(r, "gmh");
        List<Store.Msg> all = s.dialog(me.login, t.login);
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, Math.min(200, r.num("limit", 50)));
        JsonArray arr = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && arr.size() < limit; i--) arr.add(v.msg(all.get(i), me.login));
        boolean more = all.size() > offset + limit;
        return J.obj("messages", arr, "count", all.size(), "has_more", more, "more", more);
    }

    private JsonObject markRead(Req r) {
        User me = r.user, t = other(r, "srd");
        boolean any = false;
        for (Store.Msg m : s.dialog(me.login, t.login)) if (m.to.equals(me.login) && !m.read) { m.read = true; any = true; }
        if (any) {
            s.push(t, "isread", J.obj("prof", v.user(r.base(), me, t, 0), "time", Store.now()));
            s.pushCounts(me);
        }
        return new JsonObject();
    }

    private JsonObject move(Req r, String key) {
        User me = r.user, t = other(r, key);
        Store.Contact c = s.contact(me.login, t.login);
        c.fid = key.equals("fav") ? 2 : key.equals("blk") ? 3 : key.equals("del") ? 4 : 1;
        if (c.ts == 0) c.ts = Store.now();
        s.pushCounts(me);
        return J.obj("fid", c.fid);
    }

    private JsonObject contactItem(Req r, User me, User t) {
        JsonObject o = v.user(r.base(), t, me, 0);
        List<Store.Msg> d = s.dialog(me.login, t.login);
        int in = 0, out = 0, unread = 0;
        for (Store.Msg m : d) { if (m.from.equals(me.login)) out++; else { in++; if (!m.read) unread++; } }
        Store.Contact c = s.contact(me.login, t.login);
        J.put(o, "fid", c.fid); J.put(o, "newmess", unread); J.put(o, "inmess", in); J.put(o, "outmess", out);
        boolean restricted = freeLeft(me, t) == 0;
        J.put(o, "contact_ts", c.ts); J.put(o, "block_code", restricted ? 5 : 0);
        J.put(o, "block_msg", restricted ? "Premium lets you write on without limits" : "");
        if (!d.isEmpty()) {
            JsonObject last = v.msg(d.get(d.size() - 1), me.login);
            last.remove("mid");
            o.add("message", last);
        }
        return o;
    }

    private JsonObject contacts(Req r) {
        User me = r.user;
        int type = r.num("gcl", 0), fid = r.num("fid", 0);
        List<Map.Entry<String, Store.Contact>> list = new ArrayList<>();
        for (Map.Entry<String, Store.Contact> e : s.contacts.getOrDefault(me.login, Map.of()).entrySet()) {
            User t = s.live(e.getKey());
            int f = e.getValue().fid;
            if (t == null || (fid != 0 ? f != fid : f == 3 || f == 4)) continue;
            if (s.dialog(me.login, t.login).isEmpty() && f == 1) continue;
            if (type == 1 && !s.online(t)) continue;
            if (type == 3 && f != 2) continue;
            if (type == 2 && s.dialog(me.login, t.login).stream().noneMatch(m -> !m.read && m.to.equals(me.login))) continue;
            list.add(e);
        }
        list.sort(Comparator.comparingLong(e -> -e.getValue().ts));
        int offset = Math.max(0, r.num("offset", 0)), limit = Math.max(1, Math.min(200, r.num("limit", 50)));
        JsonArray arr = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) arr.add(contactItem(r, me, s.user(list.get(i).getKey())));
        boolean more = list.size() > offset + limit;
        return J.obj("user", arr, "has_more", more, "more", more);
    }

    private JsonObject info(Req r) {
        User me = r.user, t = other(r, "gui");
        JsonArray arr = new JsonArray();
        arr.add(contactItem(r, me, t));
        return J.obj("user", arr);
    }

    private JsonObject folders(Req r) {
        User me = r.user;
        int[] all = new int[5], fresh = new int[5], onl = new int[5], in = new int[5], nw = new int[5], out = new int[5];
        int total = 0;
        for (Map.Entry<String, Store.Contact> e : s.contacts.getOrDefault(me.login, Map.of()).entrySet()) {
            User t = s.live(e.getKey());
            int f = e.getValue().fid;
            List<Store.Msg> d = s.dialog(me.login, e.getKey());
            if (t == null || (f == 1 && d.isEmpty())) continue;
            total++;
            all[f]++;
            if (s.online(t)) onl[f]++;
            int unread = 0;
            for (Store.Msg m : d) { if (m.from.equals(me.login)) out[f]++; else { in[f]++; if (!m.read) unread++; } }
            nw[f] += unread;
            if (unread > 0) fresh[f]++;
        }
        JsonArray arr = new JsonArray();
        for (int f = 1; f <= 4; f++)
            arr.add(J.obj("fid", f, "name", FOLDERS[f], "cntall", all[f], "cntnew", fresh[f], "cntonl", onl[f], "inmess", in[f], "newmess", nw[f], "outmess", out[f]));
        return J.obj("count", total, "folders", arr);
    }
}
