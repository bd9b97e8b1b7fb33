// API server replacement (a stand-in for the app's backend, which can't be had): albums, uploads and images.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import javax.imageio.ImageIO;

final class Photos {
    private static final int ALBUM_MAX = 200, MODERATION_MS = 2000;
    private final ApiServer a;
    private final Store s;
    private final Views v;

    Photos(ApiServer a) { this.a = a; this.s = a.store; this.v = a.views; }

    void register() {
        a.user("a-myalbum", this::myalbum);
        a.user("a-myfoto", this::myfoto);
        a.user("a-photo", this::photo);
        a.user("a-addfoto", this::addfoto);
        a.user("a-addfoto_s", this::addfotoS);
        a.user("a-delfoto", this::delfoto);
        a.user("a-delfoto_s", this::delfotoS);
        a.user("a-hidefoto", this::hidefoto);
        a.user("a-mainfoto", this::mainfoto);
        a.user("a-tumb", this::tumb);
    }

    private String avaIdx(User u) {
        int i = s.main(u).photos.indexOf(u.avatar);
        return String.valueOf(Math.max(i, 0));
    }

    private JsonObject myalbum(Req r) {
        Store.Album main = s.main(r.user);
        JsonObject o = v.album(r.base(), main, r.user, true);
        o.add("photos", o.get("foto").deepCopy());
        J.put(o, "ava_idx", avaIdx(r.user));
        J.put(o, "count", main.photos.size());
        return o;
    }

    private JsonObject myfoto(Req r) {
        JsonArray arr = new JsonArray();
        for (long id : r.user.albums) { Store.Album al = s.albums.get(id); if (id != r.user.mainAlbum && al.sys != 4 && al.sys != 6) arr.add(v.album(r.base(), al, r.user, true)); }
        return J.obj("albums", arr);
    }

    private JsonObject photo(Req r) {
        User t = s.live(r.str("login"));
        if (t == null) throw J.err(2, "No such user");
        long num = r.lng("num", 0);
        JsonArray arr = new JsonArray();
        if (num != 0) {
            Store.Album al = s.albums.get(num);
            if (al == null || !al.owner.equals(t.login) || al.sys == 4 || al.sys == 6) throw J.err(13, "No such album");
            arr.add(albumFor(r, al, t));
        }
        for (long id : t.albums) {
            Store.Album al = s.albums.get(id);
            if (id != num && id != t.mainAlbum && al.sys != 4 && al.sys != 6 && al.sys != 10) arr.add(albumFor(r, al, t));
        }
        return J.obj("albums", arr);
    }

    private JsonObject albumFor(Req r, Store.Album al, User owner) {
        boolean open = al.passCrc == null || owner == r.user || al.passCrc.equals(r.str("ap" + al.id));
        return v.album(r.base(), al, r.user, open);
    }

    private JsonObject addfoto(Req r) { return upload(r, s.main(r.user)); }

    private JsonObject addfotoS(Req r) {
        long num = r.lng("num", 0);
        Store.Album al;
        if (num != 0) {
            al = s.albums.get(num);
            if (al == null || !al.owner.equals(r.user.login)) throw J.err(13, "No such album");
        } else {
            int sys = r.num("sys", 0);
            if (sys != 4 && sys != 6 && sys != 10) throw J.err(3, "Unknown album (sys)");
            al = s.sysAlbum(r.user, sys);
        }
        return upload(r, al);
    }

    private JsonObject upload(Req r, Store.Album al) {
        Req.FilePart f = r.file("addfile", "addfoto");
        String type = f == null ? null : imageType(f.bytes);
        if (type == null) throw J.err(11, "Bad photo data");
        if (f.bytes.length > 15 << 20) throw J.err(11, "The photo is too large");
        if (al.photos.size() >= ALBUM_MAX) throw J.err(9, "The album is full");
        User u = r.user;
        Store.Photo p = new Store.Photo();
        p.id = s.id(); p.album = al.id; p.owner = u.login; p.bytes = f.bytes; p.type = type; p.time = Store.now();
        p.name = r.str("name", "");
        p.intim = r.num("intim0", 0) != 0 ? 1 : 0;
        p.state = al.sys == 4 ? 0 : 1;  // chat photos go out at once, the rest passes moderation
        s.photos.put(p.id, p);
        al.photos.add(p.id);
        if (al.id == u.mainAlbum && u.avatar == 0) u.avatar = p.id;
        if (p.state == 1) s.later(MODERATION_MS, () -> approve(p));
        return J.obj("id", p.id, "name", p.name, "url", Views.photoUrl(r.base(), p.id), "intim", p.intim, "state", p.state);
    }

    /** The moderation step: the photo becomes visible, and the owner hears about it. */
    private void approve(Store.Photo p) {
        User u = s.user(p.owner);
        if (u == null || !s.photos.containsKey(p.id) || p.state != 1) return;
        p.state = 0;
        Store.Album al = s.albums.get(p.album);
        if (al.sys == 10) u.proof = true;
        if (al.id == u.mainAlbum) s.feed.add(J.obj("id", s.id(), "owner", u.login, "type", 3, "time", Store.now(), "text", "", "title", p.name));
        JsonObject attach = J.obj("type", "itemmoder", "accept", 1, "item_type", al.sys == 6 ? "chatava" : "foto", "foto", p.id, "album", al.id);
        JsonObject ev = J.obj("id", s.id(), "name", "itemmoder " + Store.now(), "time", Store.now(), "type", "itemmoder", "attach", attach);
        u.events.add(ev);
        while (u.events.size() > 50) u.events.remove(0);
        s.push(u, "event", J.obj("time", Store.now(), "id", ev.get("id"), "attach", attach, "prof", J.obj("login", u.login, "name", u.name)));
    }

    private Store.Photo own(Req r, String key) {
        Store.Photo p = s.photos.get(r.lng(key, 0));
        if (p == null || !p.owner.equals(r.user.login)) throw J.err(3, "No such photo (" + key + ")");
        return p;
    }

    private void remove(User u, Store.Photo p) {
        Store.Album al = s.albums.get(p.album);
        al.photos.remove(p.id);
        s.photos.remove(p.id);
        if (al.cover == p.id) al.cover = 0;
        if (u.avatar == p.id) {
            u.avatar = 0;
            for (long id : s.main(u).photos) if (s.photos.get(id).state != 2) { u.avatar = id; break; }
        }
    }

    private JsonObject delfoto(Req r) {
        Store.Photo p = own(r, "foto");
        remove(r.user, p);
        return J.obj("ava_idx", avaIdx(r.user));
    }

    private JsonObject delfotoS(Req r) {
        Store.Photo p = own(r, "nf");
        if (r.has("num") && p.album != r.lng("num", 0)) throw J.err(13, "The photo is not in this album");
        remove(r.user, p);
        return new JsonObject();
    }

    private JsonObject hidefoto(Req r) {
        Store.Photo p = own(r, "foto");
        boolean hide = r.num("hide", 1) != 0;
        if (hide) p.state = 2;
        else if (p.state == 2) p.state = 0;
        return J.obj("state", p.state);
    }

    private JsonObject mainfoto(Req r) {
        Store.Photo p = own(r, "foto");
        if (p.album != r.user.mainAlbum) throw J.err(3, "Only a photo of the main album can be the avatar");
        r.user.avatar = p.id;
        return J.obj("ava_idx", avaIdx(r.user), "foto", Views.photoUrl(r.base(), p.id));
    }

    private JsonObject tumb(Req r) {
        Store.Photo p = own(r, "nf");
        Store.Album al = s.albums.get(r.lng("num", p.album));
        if (al == null || al.id != p.album) throw J.err(13, "The photo is not in this album");
        al.cover = p.id;
        return J.obj("cover_id", p.id, "cover", Views.photoUrl(r.base(), p.id));
    }

    static String imageType(byte[] b) {
        if (b == null || b.length < 12) return null;
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return null;
    }

    // ---------- serving ----------
    void serveImage(HttpExchange ex, String path) throws IOException {
        byte[] body = null;
        String type = "image/png";
        synchronized (s) {
            if (path.startsWith("/pic/")) {
                String[] parts = path.split("/");
                Store.Photo p = null;
                try { p = s.photos.get(Long.parseLong(parts[2])); } catch (RuntimeException ignored) { }
                if (p != null) { body = p.bytes; type = p.type; }
            } else if (path.startsWith("/captcha/")) {
                String id = path.substring(9).replace(".png", "");
                for (Session ses : s.sessions.values())
                    if (id.equals(ses.captchaId)) body = png(ses.captchaCode, 0xf0f0f0, 6, true);
            } else {
                String digits = path.replaceAll("^[^0-9]*(\\d+).*$", "$1");
                if (!digits.matches("\\d+")) digits = "";
                body = png(digits, 0x404040 + (path.hashCode() & 0x7f7f7f), 4, false);
            }
        }
        if (body == null) ApiServer.send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8), null);
        else ApiServer.send(ex, 200, type, body, null);
    }

    private static final String[] FONT = {  // 3x5 digits, rows top to bottom
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** A small PNG showing the digits of text (a captcha gets noise lines), drawn without fonts. */
    static byte[] png(String text, int bg, int scale, boolean noise) {
        int w = Math.max(64, (text.length() * 4 + 1) * scale + 8), h = Math.max(64, 5 * scale + 16);
        if (noise) h = 5 * scale + 16;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, bg);
        Random rnd = new Random(text.hashCode());
        int x0 = (w - (text.length() * 4 - 1) * scale) / 2, y0 = (h - 5 * scale) / 2;
        for (int i = 0; i < text.length(); i++) {
            String g = FONT[text.charAt(i) - '0'];
            int dy = noise ? rnd.nextInt(5) - 2 : 0;
            for (int cy = 0; cy < 5; cy++) for (int cx = 0; cx < 3; cx++) {
                if (g.charAt(cy * 3 + cx) != '1') continue;
                for (int py = 0; py < scale; py++) for (int px = 0; px < scale; px++) {
                    int x = x0 + (i * 4 + cx) * scale + px, y = y0 + cy * scale + py + dy;
                    if (x >= 0 && x < w && y >= 0 && y < h) img.setRGB(x, y, noise ? 0x203060 : 0xffffff);
                }
            }
        }
        if (noise) for (int k = 0; k < 6; k++) {
            int ya = rnd.nextInt(h), yb = rnd.nextInt(h);
            for (int x = 0; x < w; x++) img.setRGB(x, Math.min(h - 1, Math.max(0, ya + (yb - ya) * x / w)), 0x8090a0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
}
