// API server replacement (a stand-in for the app's backend, which can't be had): profiles, blocks, tags, feed, places.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Profiles {
    private static final String[] SETTINGS = {"keeponline", "pushbegin", "pushend", "pushnotify", "pushsound", "emailnotify",
            "emailscribe", "webpush", "dating", "cloud_vision", "hidden_age", "hidden_name"};
    private final ApiServer a;
    private final Store s;
    private final Views v;

    Profiles(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() {
        a.anon("a-mapi_init", r -> s.structure.deepCopy());
        a.anon("a-mapi_const", this::consts);
        a.user("a-myprofile", this::myprofile);
        a.user("a-page", this::page);
        a.user("a-edit", this::edit);
        a.user("a-status", this::status);
        a.user("a-invisible", this::invisible);
        a.user("a-mappos", this::mappos);
        a.user("a-getusertags", this::getTags);
        a.user("a-addusertags", this::addTags);
        a.user("a-delusertags", this::delTags);
        a.user("a-newusertags", this::newTags);
        a.user("a-usertagstoplist", this::topTags);
        a.user("a-friendfeed", this::friendFeed);
        a.user("a-loadextfoto", this::extPhotos);
        a.user("a-showextfoto", this::extPhotos);
        a.anon("a-geo", this::geo);
    }

    private JsonObject consts(Req r) {
        JsonObject c = JsonParser.parseString(s.consts.toString().replace("{base}", r.base())).getAsJsonObject();
        c.remove("tariffs");
        return c;
    }

    JsonObject myprofile(Req r) {
        User u = r.user;
        long now = Store.now();
        JsonObject o = v.user(r.base(), u, u, 2);
        o.add("counts", s.counts(u));
        o.add("settings", u.settings.deepCopy());
        J.put(o, "invisible", u.invisible);
        J.put(o, "elite_trial", !u.eliteTrialUsed);
        J.put(o, "ad_enabled", !u.elite(now));
        J.put(o, "elite_t", u.eliteUntil);
        J.put(o, "campaign", u.campaign == null ? "" : u.campaign);
        J.put(o, "free_karma", now - u.freeKarmaAt > 86400 ? s.rule("free_karma", 10) : -1);
        J.put(o, "avaurl_moder", u.chatAvaModer != null);
        J.put(o, "email", u.email == null ? "" : u.email);
        J.put(o, "likesblocked", likesLeft(u) == 0);
        J.put(o, "card_mask", u.cardSubscr == null ? "" : u.cardSubscr.get("card_mask").getAsString());
        if (u.cardSubscr != null) o.add("card_subscr", u.cardSubscr.deepCopy());
        o.add("mysticks", J.el(new ArrayList<>(u.mysticks)));
        JsonArray ev = new JsonArray();
        for (JsonObject e : u.events) ev.add(e.deepCopy());
        o.add("events", ev);
        J.put(o, "auth_type", u.password != null ? 1 : s.devices.containsValue(u.login) ? 2 : 3);
        J.put(o, "elitevc", 0);
        J.put(o, "elitevip", 0);
        J.put(o, "fulness", fulness(u));
        J.put(o, "host", r.base());
        J.put(o, "proofnum", proofNum(u));
        J.put(o, "split_payment", 0);
        J.put(o, "vip", 0);
        J.put(o, "wizard_disabled", 0);
        int moder = 0;
        for (long id : u.albums) for (long pid : s.albums.get(id).photos) if (s.photos.get(pid).state == 1) moder++;
        J.put(o, "moderation", moder);
        o.add("subscription", J.obj("elite", J.obj("active", u.elite(now), "expire", u.eliteUntil, "kind", u.cardSubscr != null ? 1 : 0,
                "paysys", u.cardSubscr != null ? 1 : 0, "trial", u.eliteTrialUsed && u.elite(now))));
        return o;
    }

    /** A per-user number the verification photo has to show (derived from the uid). */
    static int proofNum(User u) { return 1000 + Math.floorMod(u.uid * 7919, 9000); }

    private int fulness(User u) {
        int n = 0, of = 6;
        if (!u.name.isEmpty()) n++;
        if (u.avatar != 0) n++;
        if (u.city != 0) n++;
        if (!u.status.isEmpty()) n++;
        if (!u.tags.isEmpty()) n++;
        if (u.blocks.containsKey("me") && u.blocks.get("me").size() > 2) n++;
        return n * 100 / of;
    }

    int likesLeft(User u) {
        if (u.elite(Store.now())) return 999;
        long day = Store.now() / 86400;
        if (u.likesDay != day) { u.likesDay = day; u.likesToday = 0; }
        return Math.max(0, s.rule("likes_per_day", 50) - u.likesToday);
    }

    private JsonObject page(Req r) {
        User t = s.live(r.str("login"));
        if (t == null) throw J.err(2, "No such user");
        if (t != r.user && !r.user.invisible) {
            s.views.computeIfAbsent(t.login, k -> new HashMap<>()).put(r.user.login, Store.now());
            s.pushCounts(t);
        }
        return v.user(r.base(), t, r.user, 1);
    }

    private JsonObject edit(Req r) {
        String block = r.str("prof");
        if (block == null) throw J.err(3, "No block (prof)");
        User u = r.user;
        switch (block) {
            case "main": editMain(r, u); break;
            case "settings": editSettings(r, u); break;
            case "view": if (r.has("campaign")) u.campaign = r.str("campaign", ""); break;
            default: editBlock(r, u, block);
        }
        return new JsonObject();
    }

    private void editMain(Req r, User u) {
        String name = Accounts.trim(r.str("name"));
        if (r.has("name")) {
            if (name == null || name.length() > 40 || name.matches(".*[<>\"&].*")) throw J.err(5, "Bad name");
            u.name = name;
        }
        if (r.has("nick")) {
            String nick = r.str("nick", "").trim();
            if (nick.length() > 40 || nick.matches(".*[<>\"&].*")) throw J.err(5, "Bad nick");
            u.nick = nick;
        }
        int pol = r.num("pol", u.sex);
        if (pol == 1 || pol == 2) u.sex = pol;
        if (r.has("orient")) { u.orient = r.num("orient", u.orient); s.block(u, "sexpref").addProperty("orient", u.orient); }
        if (r.has("country") || r.has("region") || r.has("city")) {
            int co = r.num("country", u.country), re = r.num("region", u.region), ci = r.num("city", u.city);
            s.checkPlace(co, re, ci);
            u.country = co; u.region = re; u.city = ci;
            u.lat = u.lon = null;
        }
        int bd = r.num("bday", u.bday), bm = r.num("bmonth", u.bmonth), by = r.num("byear", u.byear);
        if (!r.has("byear") && r.has("age")) by = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - r.num("age", 0);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        if (bm < 1 || bm > 12 || bd < 1 || bd > 31 || by < year - 99 || by > year - 18) throw J.err(3, "Bad date of birth (byear)");
        u.bday = bd; u.bmonth = bm; u.byear = by;
    }

    private void editSettings(Req r, User u) {
        for (String k : SETTINGS) {
            if (!r.has(k)) continue;
            String val = r.str(k, "");
            int n;
            if (val.equalsIgnoreCase("on")) n = flags(r, k);
            else if (val.equalsIgnoreCase("off") || val.isEmpty()) n = 0;
            else n = r.num(k, 0);
            if ((k.equals("pushbegin") || k.equals("pushend")) && n < 0) n += 86400;
            u.settings.addProperty(k, n);
        }
        if (r.has("hidden_age")) u.hiddenAge = r.num("hidden_age", 0) != 0;
        if (r.has("hidden_name")) u.hiddenName = r.num("hidden_name", 0) != 0;
    }

    /** Bit mask from checkbox pairs key<N>=on (N = bit index + 1). */
    private static int flags(Req r, String key) {
        int mask = 0;
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            String k = e.getKey();
            if (k.length() > key.length() && k.startsWith(key) && k.substring(key.length()).matches("\\d{1,2}")
                    && e.getValue().contains("on")) mask |= 1 << (Integer.parseInt(k.substring(key.length())) - 1);
        }
        return mask;
    }

    private void editBlock(Req r, User u, String name) {
        JsonObject def = null;
        for (JsonElement b : s.structure.getAsJsonArray("blocks")) if (name.equals(b.getAsJsonObject().get("name").getAsString())) def = b.getAsJsonObject();
        if (def == null || name.equals("balance")) throw J.err(3, "Unknown block (prof)");
        JsonObject target = s.block(u, name);
        for (JsonElement ee : def.getAsJsonArray("entities")) {
            JsonObject e = ee.getAsJsonObject();
            String key = e.get("key").getAsString(), type = e.get("type").getAsString();
            if (key.equals("slang")) { editLanguages(r, target); continue; }
            if (r.has(key + "o")) target.addProperty(key + "o", r.str(key + "o", ""));
            if (!r.has(key)) continue;
            String val = r.str(key, "");
            if (type.equals("string") || type.equals("date")) {
                if (val.length() > 1000) throw J.err(5, "The text is too long (" + key + ")");
                target.addProperty(key, val);
                continue;
            }
            int n;
            if (val.equalsIgnoreCase("on")) n = flags(r, key);
            else if (val.isEmpty() || val.equalsIgnoreCase("off")) n = 0;
            else {
                try { n = (int) Long.parseLong(val.trim()); } catch (NumberFormatException x) { throw J.err(3, "Bad value (" + key + ")"); }
            }
            if (type.equals("int") && n != 0 && e.has("min") && e.has("max") && (n < e.get("min").getAsInt() || n > e.get("max").getAsInt()))
                throw J.err(3, "Value out of range (" + key + ")");
            target.addProperty(key, n);
        }
        if (name.equals("sexpref") && target.has("orient")) u.orient = target.get("orient").getAsInt();
    }

    private static void editLanguages(Req r, JsonObject me) {
        if ("off".equalsIgnoreCase(r.str("slang"))) { me.add("slang", new JsonObject()); return; }
        JsonObject langs = new JsonObject();
        boolean any = false;
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            Matcher m = Pattern.compile("slang(\\d+)").matcher(e.getKey());
            if (!m.matches()) continue;
            any = true;
            int level = r.num(e.getKey(), 0);
            if (level > 0) langs.addProperty(m.group(1), Math.min(level, 4));
        }
        if (any || r.has("slang")) me.add("slang", langs);
    }

    private JsonObject status(Req r) {
        String st = r.str("status", "");
        if (st.length() > 255) throw J.err(5, "The status is too long");
        r.user.status = J.html(st);
        if (!st.isEmpty()) s.feed.add(J.obj("id", s.id(), "owner", r.user.login, "type", 1, "time", Store.now(), "text", r.user.status));
        return new JsonObject();
    }

    private JsonObject invisible(Req r) {
        boolean on = r.num("enable", 0) != 0;
        if (on && !r.user.elite(Store.now())) throw J.err(8, "Invisible mode is a premium feature");
        r.user.invisible = on;
        return J.obj("invisible", on);
    }

    private JsonObject mappos(Req r) {
        Double lat = r.dbl("lat"), lon = r.dbl("lon");
        // x-0/y-0 is what the app sends while it has no fix yet: no position (as in a-gchat)
        Double x = r.dbl("x"), y = r.dbl("y");
        if ((lat == null || lon == null) && x != null && y != null && x > 0 && y > 0) { lon = Store.lonOf(x); lat = Store.latOf(y); }
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw J.err(3, "Bad coordinates");
        s.locate(r.user, lat, lon);
        return new JsonObject();
    }

    // ---------- tags ----------
    private JsonObject tagsOf(User u, boolean own) {
        JsonArray t = new JsonArray(), o = new JsonArray();
        for (Map.Entry<Long, Integer> e : u.tags.entrySet()) {
            JsonObject tag = v.tag(e.getKey());
            if (tag == null) continue;
            t.add(tag);
            o.add(J.obj("id", e.getKey(), "space", e.getValue()));
        }
        JsonObject res = J.obj("tags", t);
        if (own) res.add("own", o);
        return res;
    }

    private JsonObject getTags(Req r) {
        if (r.flags.contains("tagsearch") || r.has("tagname")) {
            String q = r.str("tagname", "").trim().toLowerCase();
            JsonArray out = new JsonArray();
            for (long id : s.tags.keySet()) {
                if (out.size() >= 50) break;
                if (!q.isEmpty() && s.tags.get(id).get("name").getAsString().toLowerCase().contains(q)) out.add(v.tag(id));
            }
            return J.obj("tags", out);
        }
        String login = r.str("login");
        if (login != null && !login.equalsIgnoreCase(r.user.login)) {
            User t = s.live(login);
            if (t == null) throw J.err(2, "No such user");
            return tagsOf(t, false);
        }
        return tagsOf(r.user, true);
    }

    static List<Long> ids(String raw) {
        List<Long> out = new ArrayList<>();
        if (raw == null) return out;
        Matcher m = Pattern.compile("\\d+").matcher(raw);
        while (m.find()) out.add(Long.parseLong(m.group()));
        return out;
    }

    private JsonObject addTags(Req r) {
        int space = r.num("space", 0);
        List<Long> ids = new ArrayList<>();
        for (String raw : r.all("tagids")) ids.addAll(ids(raw));
        if (ids.isEmpty()) throw J.err(3, "No tags (tagids)");
        for (long id : ids) if (!s.tags.containsKey(id)) throw J.err(3, "Unknown tag " + id);
        if (r.user.tags.size() + ids.size() > 100) throw J.err(9, "Too many interests");
        for (long id : ids) r.user.tags.put(id, space);
        return tagsOf(r.user, true);
    }

    private JsonObject delTags(Req r) {
        for (String raw : r.all("tagids")) for (long id : ids(raw)) r.user.tags.remove(id);
        return tagsOf(r.user, true);
    }

    private JsonObject newTags(Req r) {
        JsonArray arr;
        try { arr = JsonParser.parseString(r.str("tags", "[]")).getAsJsonArray(); } catch (RuntimeException e) { throw J.err(3, "Bad tags"); }
        for (JsonElement e : arr) {
            String name = e.getAsJsonObject().has("name") ? e.getAsJsonObject().get("name").getAsString().trim() : "";
            if (name.isEmpty() || name.length() > 50 || name.matches(".*[<>&\"].*")) throw J.err(5, "Bad interest name");
            long found = 0;
            for (Map.Entry<Long, JsonObject> t : s.tags.entrySet()) if (t.getValue().get("name").getAsString().equalsIgnoreCase(name)) found = t.getKey();
            if (found == 0) {
                found = s.tags.isEmpty() ? 1 : java.util.Collections.max(s.tags.keySet()) + 1;
                int cat = e.getAsJsonObject().has("category") ? e.getAsJsonObject().get("category").getAsInt() : 11;
                s.tags.put(found, J.obj("id", found, "name", name, "category", cat));
            }
            r.user.tags.put(found, r.num("space", 0));
        }
        return tagsOf(r.user, true);
    }

    private JsonObject topTags(Req r) {
        Set<Long> pick = new LinkedHashSet<>();
        for (String raw : r.all("life_values")) pick.addAll(ids(raw));
        Map<Long, Integer> use = new HashMap<>();
        for (User u : s.users.values()) {
            if (u.deleted || (!pick.isEmpty() && java.util.Collections.disjoint(u.tags.keySet(), pick))) continue;
            for (long id : u.tags.keySet()) if (!pick.contains(id)) use.merge(id, 1, Integer::sum);
        }
        List<Long> order = new ArrayList<>(s.tags.keySet());
        order.removeAll(pick);
        order.sort((x, y) -> use.getOrDefault(y, 0) - use.getOrDefault(x, 0));
        JsonArray out = new JsonArray();
        for (long id : order.subList(0, Math.min(30, order.size()))) out.add(v.tag(id));
        return J.obj("tags", out);
    }

    // ---------- feed ----------
    private JsonObject friendFeed(Req r) {
        User me = r.user;
        Set<String> owners = new LinkedHashSet<>();
        String login = r.str("login");
        if (login != null && !login.equalsIgnoreCase(me.login)) {
            User t = s.live(login);
            if (t == null) throw J.err(2, "No such user");
            owners.add(t.login);
        } else if (r.num("self", 0) == 1) owners.add(me.login);
        else {
            for (Map.Entry<String, Store.Contact> e : s.contacts.getOrDefault(me.login, Map.of()).entrySet()) if (e.getValue().fid == 2) owners.add(e.getKey());
            for (Map.Entry<String, Store.Vote> e : s.votes.getOrDefault(me.login, Map.of()).entrySet()) if (Store.likes(e.getValue().v)) owners.add(e.getKey());
        }
        long shift = r.lng("shift", Long.MAX_VALUE);
        if (shift <= 0) shift = Long.MAX_VALUE;
        JsonArray data = new JsonArray();
        long last = 0;
        for (int i = s.feed.size() - 1; i >= 0 && data.size() < 20; i--) {
            JsonObject f = s.feed.get(i);
            long id = f.get("id").getAsLong();
            User owner = s.live(f.get("owner").getAsString());
            if (id >= shift || owner == null || !owners.contains(owner.login)) continue;
            long time = f.get("time").getAsLong();
            String text = f.get("text").getAsString();
            data.add(J.obj("id", String.valueOf(id), "fid", String.valueOf(s.fid(me.login, owner.login)), "character", 0,
                    "data", List.of(J.obj("text", text, "title", f.has("title") ? f.get("title").getAsString() : "")),
                    "day", time - time % 86400, "form", 0, "prof", v.user(r.base(), owner, me, 0), "secur", 0, "text", text,
                    "time", time, "type", f.get("type").getAsInt(), "usr", owner.login, "owner", owner == me));
            last = id;
        }
        return J.obj("data", data, "shift", last);
    }

    private JsonObject extPhotos(Req r) {
        // Photos of outside social networks cannot be fetched here: the answer holds what is stored, which is nothing.
        return J.obj("app", "", "count", 0, "crc", "", "data", J.obj("data", new JsonArray()), "data_update", Store.now(),
                "type", String.valueOf(r.num("osys", 0)));
    }

    private JsonObject geo(Req r) {
        String q = r.str("name", "").trim().toLowerCase();
        int type = r.num("type", 9);
        if (q.isEmpty()) throw J.err(3, "Enter a place name (name)");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement ce : s.geo.getAsJsonArray("countries")) {
            JsonObject c = ce.getAsJsonObject();
            if (type != 5 && matches(c, q)) out.add(J.obj("code", c.get("code"), "name", c.get("name"), "lang", 1,
                    "latitude", c.get("lat"), "longitude", c.get("lon")));
            for (JsonElement re : c.getAsJsonArray("regions")) {
                JsonObject g = re.getAsJsonObject();
                if (type != 5 && matches(g, q)) out.add(J.obj("code", g.get("code"), "name", g.get("name"), "code_country", c.get("code"),
                        "name_country", c.get("name"), "lang", 1));
                for (JsonElement ye : g.getAsJsonArray("cities")) {
                    JsonObject y = ye.getAsJsonObject();
                    if (matches(y, q)) out.add(J.obj("code", y.get("code"), "name", y.get("name"), "code_region", g.get("code"),
                            "name_region", g.get("name"), "code_country", c.get("code"), "name_country", c.get("name"), "lang", 1,
                            "latitude", y.get("lat"), "longitude", y.get("lon")));
                }
            }
        }
        return J.obj("geo", out.subList(0, Math.min(20, out.size())));
    }

    private static boolean matches(JsonObject place, String q) {
        for (String w : place.get("name").getAsString().toLowerCase().split("[\\s\\-]+")) if (w.startsWith(q)) return true;
        return place.get("name").getAsString().toLowerCase().startsWith(q);
    }
}
