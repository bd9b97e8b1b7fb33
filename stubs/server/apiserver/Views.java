// API server replacement (a stand-in for the app's backend, which can't be had): JSON forms of the stored objects.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Views {
    final Store s;
    Views(Store s) { this.s = s; }

    static String photoUrl(String base, long id) { return base + "/pic/" + id + "/@f.jpg"; }

    List<Store.Photo> visiblePhotos(Store.Album a, User viewer) {
        List<Store.Photo> out = new ArrayList<>();
        boolean own = viewer != null && viewer.login.equals(a.owner);
        for (long id : a.photos) { Store.Photo p = s.photos.get(id); if (p != null && (own || p.state == 0)) out.add(p); }
        return out;
    }

    JsonObject photo(String base, Store.Photo p) {
        return J.obj("id", p.id, "name", p.name, "url", photoUrl(base, p.id), "intim", p.intim, "state", p.state);
    }

    String avatar(String base, User u, User viewer) {
        Store.Photo p = s.photos.get(u.avatar);
        if (p == null || (p.state != 0 && (viewer == null || !viewer.login.equals(u.login)))) return "";
        return photoUrl(base, p.id);
    }

    JsonObject album(String base, Store.Album a, User viewer, boolean withPhotos) {
        JsonObject o = J.obj("id", a.id, "name", a.name, "intim", a.intim, "locked", a.passCrc != null, "sys", a.sys,
                "cover_id", a.cover > 0 ? a.cover : -1, "cover", a.cover > 0 ? photoUrl(base, a.cover) : "");
        if (withPhotos) {
            JsonArray arr = new JsonArray();
            for (Store.Photo p : visiblePhotos(a, viewer)) arr.add(photo(base, p));
            o.add("foto", arr);
        }
        return o;
    }

    /** The user object U. level 0 = list item, 1 = full profile of another user, 2 = own profile. */
    JsonObject user(String base, User u, User viewer, int level) {
        long now = Store.now();
        boolean self = viewer != null && viewer.login.equals(u.login);
        JsonObject o = J.obj("login", u.login, "uid", String.valueOf(u.uid),
                "name", u.hiddenName && !self ? (u.nick.isEmpty() ? u.login : u.nick) : u.name, "nick", u.nick, "sex", u.sex,
                "orient", u.orient, "status", u.status, "client", u.client, "lang", u.lang,
                "rank", s.rank(u), "country", u.country, "region", u.region, "city", u.city,
                "country_n", s.placeName("country", u.country), "region_n", s.placeName("region", u.region), "city_n", s.placeName("city", u.city));
        if (u.hiddenAge && !self) J.put(o, "age", 0);
        else {
            int z = Store.zodiac(u.bday, u.bmonth);
            J.put(o, "age", Store.age(u));
            J.put(o, "birth", String.format("%02d.%02d.%04d", u.bday, u.bmonth, u.byear));
            J.put(o, "zodiac", z);
            J.put(o, "zodiac_n", Store.zodiacName(z));
        }
        double[] p = s.point(u);
        if (p != null && (self || level > 0 || u.lat != null)) {
            J.put(o, "map_lat", p[0]); J.put(o, "map_lon", p[1]);
            J.put(o, "map_x", Store.mercX(p[1])); J.put(o, "map_y", Store.mercY(p[0]));
        }
        if (viewer != null && !self) {
            long d = s.distance(viewer, u);
            if (d >= 0) J.put(o, "distance", d);
        }
        Store.Album main = s.main(u);
        List<Store.Photo> ph = visiblePhotos(main, viewer);
        JsonArray arr = new JsonArray();
        int ava = -1;
        for (int i = 0; i < ph.size(); i++) { arr.add(photo(base, ph.get(i))); if (ph.get(i).id == u.avatar) ava = i; }
        J.put(o, "foto", avatar(base, u, viewer));
        J.put(o, "photo", ph.size());
        if (level > 0) { o.add("photos", arr); J.put(o, "ava_idx", String.valueOf(Math.max(ava, 0))); }
        J.put(o, "intim", 0);
        J.put(o, "proof", u.proof);
        J.put(o, "elite", u.elite(now));
        J.put(o, "live", u.live);
        J.put(o, "phone", 1);
        J.put(o, "gifts", !s.gifts.getOrDefault(u.login, List.of()).isEmpty());
        if (u.deleted) J.put(o, "deleted", 1);
        if (!s.online(u) && !self) J.put(o, "lastvisit", u.invisible ? Math.min(u.lastActive, now - 600) : u.lastActive);
        J.put(o, "karma", u.karma);
        if (u.chatAva != null) J.put(o, "avaurl", u.chatAva);
        J.put(o, "is_disable_income_call", u.incomeCallsDisabled);
        J.put(o, "is_video_call", u.videoCalls);
        J.put(o, "is_call_offer", u.videoCalls && !u.incomeCallsDisabled);
        J.put(o, "is_allow_video_call", u.callsFree || (viewer != null && viewer.paidContacts.contains(u.login)) || (viewer != null && s.mutual(viewer.login, u.login)));
        if (viewer != null && !self) {
            J.put(o, "own_like", s.vote(viewer.login, u.login));
            J.put(o, "usr_like", s.vote(u.login, viewer.login));
            J.put(o, "dbllike", s.mutual(viewer.login, u.login));
        }
        if (u.galFoto != null) { J.put(o, "gal_foto", u.galFoto); J.put(o, "gal_notice", u.galNotice); }
        JsonArray tagArr = new JsonArray();
        List<String> names = new ArrayList<>();
        for (long id : u.tags.keySet()) { JsonObject t = tag(id); if (t != null) { tagArr.add(t); names.add(t.get("name").getAsString()); } }
        o.add("interests", J.el(names));
        o.add("ext_interests", J.obj("tags", tagArr));
        J.put(o, "time", now);
        if (level > 0) {
            JsonObject blocks = new JsonObject();
            for (Map.Entry<String, JsonObject> e : u.blocks.entrySet())
                if (self || !e.getKey().equals("balance") && !e.getKey().equals("filter")) blocks.add(e.getKey(), withOther(e.getKey(), e.getValue()));
            o.add("blocks", blocks);
        }
        return o;
    }

    JsonObject tag(long id) {
        JsonObject t = s.tags.get(id);
        if (t == null) return null;
        JsonObject o = t.deepCopy();
        int cat = t.get("category").getAsInt();
        for (var c : s.tagData.getAsJsonArray("categories")) {
            JsonObject co = c.getAsJsonObject();
            if (co.get("id").getAsInt() == cat) { o.add("category_name", co.get("name")); o.add("category_emoji", co.get("emoji")); }
        }
        J.put(o, "allowed", 1);
        return o;
    }

    /** Private message M as seen by login me. */
    JsonObject msg(Store.Msg m, String me) {
        boolean out = m.from.equals(me);
        JsonObject o = J.obj("muid", m.muid, "time", m.time, "type", out ? 1 : 0, "status", m.read ? 0 : 1, "msg", J.html(m.text));
        if (m.mid != null && out) J.put(o, "mid", m.mid);
        if (m.attach != null && !m.attach.isEmpty()) o.add("attach", J.el(m.attach));
        return o;
    }

    JsonObject chat(String base, Store.GeoChat g, User viewer) {
        Store.Member m = g.members.get(viewer.login);
        int unread = 0;
        if (m != null) for (Store.GeoMsg gm : g.msgs) if (gm.muid > m.seen && !gm.login.equals(viewer.login)) unread++;
        int participants = 0;
        for (Store.Member x : g.members.values()) if (x.subscr) participants++;
        double[] p = s.point(viewer);
        long dist = p == null ? 0 : Math.round(Store.distance(p[0], p[1], g.lat, g.lon));
        JsonObject o = J.obj("chat_id", g.id, "title", J.html(g.title), "msgtotal", g.msgs.size(), "participants", participants,
                "unread", unread, "color_id", g.color, "background_id", g.background, "lastdate", g.lastdate, "dist", dist,
                "icon_id", m == null ? 0 : m.icon, "icolor_id", m == null ? 0 : m.icolor, "subscr", m != null && m.subscr,
                "ban", m != null && m.ban, "owner_id", ownerId(g), "is_moder", m != null && (m.moder || g.owner.equals(viewer.login)),
                "can_pic_post", viewer.karma >= s.rule("min_karma_pic_post", 0), "private", g.priv);
        J.put(o, "cover_url", g.coverId > 0 ? photoUrl(base, g.coverId) : coverUrl(base, g.background));
        if (m != null) {
            J.put(o, "user_id", m.userId);
            J.put(o, "avaurl", m.ava != null ? m.ava : avatar(base, viewer, viewer));
            if (m.avaModer != null) J.put(o, "avaurl_moder", m.avaModer);
        }
        return o;
    }

    long ownerId(Store.GeoChat g) { Store.Member m = g.members.get(g.owner); return m == null ? 0 : m.userId; }

    /** Cover of a geo chat with a system background; the client puts a size prefix in place of the '@'. */
    static String coverUrl(String base, int background) { return base + "/img/cover/" + background + "/@.png"; }

    JsonObject geoMsg(String base, Store.GeoChat g, Store.GeoMsg gm) {
        Store.Member m = g.members.get(gm.login);
        User u = s.user(gm.login);
        JsonObject o = J.obj("muid", gm.muid, "user_id", gm.userId, "user_id_to", gm.userIdTo, "msg", J.html(gm.text), "time", gm.time,
                "blamed", m != null && m.ban, "adv", 0, "is_moder", m != null && (m.moder || g.owner.equals(gm.login)),
                "subscr", m != null && m.subscr, "name", u == null ? "" : u.name, "icon_id", m == null ? 0 : m.icon, "icolor_id", m == null ? 0 : m.icolor);
        String ava = m != null && m.ava != null ? m.ava : u == null ? "" : avatar(base, u, null);
        J.put(o, "avaurl", ava);
        if (gm.attach != null && !gm.attach.isEmpty()) o.add("attach", J.el(gm.attach));
        return o;
    }

    /** An attribute whose structure has other=1 goes out as {"value":N,"other":"text"} (its text is kept under key + "o"). */
    private JsonObject withOther(String block, JsonObject values) {
        JsonObject out = values.deepCopy();
        for (com.google.gson.JsonElement b : s.structure.getAsJsonArray("blocks")) {
            if (!block.equals(b.getAsJsonObject().get("name").getAsString())) continue;
            for (com.google.gson.JsonElement ee : b.getAsJsonObject().getAsJsonArray("entities")) {
                JsonObject en = ee.getAsJsonObject();
                String key = en.get("key").getAsString();
                if (en.has("other") && en.get("other").getAsInt() == 1 && out.has(key) && out.get(key).isJsonPrimitive())
                    out.add(key, J.obj("value", out.get(key), "other", out.has(key + "o") ? out.get(key + "o") : ""));
            }
        }
        return out;
    }
}
