// API server replacement (a stand-in for the app's backend, which can't be had): sessions, sign-in and registration.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

final class Accounts {
    private static final int MAX_FAIL = 5, CAPTCHA_AFTER = 2;
    private final ApiServer a;
    private final Store s;

    Accounts(ApiServer a) { this.a = a; this.s = a.store; }

    void register() {
        a.anon("a-appauth", this::appauth);
        a.anon("a-logon", this::logon);
        a.anon("a-mountprof", this::mountprof);
        a.anon("a-oauth_token", this::oauth);
        a.anon("a-register", this::registerUser);
        a.anon("a-reminder", this::reminder);
        a.anon("a-gender_by_name", this::gender);
        a.user("a-editpass", this::editpass);
        a.anon("a-logout", this::logout);
        a.user("a-accdelreq", this::delete);
        a.user("a-live_sms", this::liveSms);
    }

    private JsonObject appauth(Req r) {
        String sig = r.str("sig", ""), time = r.str("time", "");
        String head = r.str("api", "") + r.str("os", "") + r.str("scheme", "");
        String secret = a.cfg.get("API_TOKEN_SECRET"), ver = r.str("ver", "");
        long t;
        try { t = Long.parseLong(time); } catch (NumberFormatException e) { throw J.err(3, "Bad time"); }
        boolean ok = false;
        for (long tt = t; tt >= t - 1; tt--) ok |= Store.md5(head + tt + ver + secret).equalsIgnoreCase(sig);
        if (!ok) throw J.err(3, "Bad signature (sig)");
        if (Math.abs(Store.now() - t) > 86400) throw J.err(3, "Bad time: check the device clock");
        String sid = r.str("sid");
        if (sid == null) sid = r.cookie("ext_session");
        Session ses = sid == null ? null : s.sessions.get(sid);
        if (ses == null) {
            ses = new Session(s.token(16));
            s.sessions.put(ses.sid, ses);
        }
        r.session = ses;
        return J.obj("sid", ses.sid);
    }

    private void bind(Req r, User u) {
        r.session.login = u.login;
        r.user = u;
        u.lastActive = Store.now();
    }

    private User checkPassword(String login, String password) {
        User u = s.byLoginOrEmail(login);
        String key = u == null ? login.toLowerCase() : u.login;
        long[] f = s.failedLogons.get(key);
        long now = Store.now();
        if (f != null && now - f[1] > 900) { s.failedLogons.remove(key); f = null; }
        if (f != null && f[0] >= MAX_FAIL) throw J.err(7, "Too many failed attempts, try again in 15 minutes");
        if (u == null || u.deleted || u.password == null || !u.password.equals(hash(u, password))) {
            if (f == null) s.failedLogons.put(key, f = new long[]{0, now});
            f[0]++;
            throw new J.Err(1, "Wrong login or password", J.obj("attempt", f[0], "max_fail", MAX_FAIL));
        }
        s.failedLogons.remove(key);
        return u;
    }

    static String hash(User u, String password) { return Store.md5(u.uid + ":" + password); }

    private JsonObject logon(Req r) {
        String login = r.str("login"), password = r.str("password"), code = r.str("code"), iphone = r.str("iphone"), dev = r.str("device_id");
        User u;
        String warn = null;
        if (login != null && code != null) {
            u = s.byLoginOrEmail(login);
            if (u == null || !code.trim().equals(s.reminderCodes.get(u.login))) throw J.err(1, "Wrong code");
            s.reminderCodes.remove(u.login);
        } else if (login != null) {
            if (iphone != null && password != null && !iphone.equals(Store.crc(login + "." + password)))
                throw J.err(3, "Check value mismatch (iphonecrc)");
            User known = s.byLoginOrEmail(login);
            long[] failed = known == null ? null : s.failedLogons.get(known.login);
            u = checkPassword(login, password == null ? "" : password);
            if (failed != null) warn = failed[0] + " failed sign-in attempt(s) since your last visit";
        } else if (dev != null) {
            if (iphone != null && !iphone.equals(Store.crc(dev))) throw J.err(3, "Check value mismatch (iphonecrc)");
            u = s.live(s.devices.get(dev));
            if (u == null) throw J.err(1, "This device is not registered");
        } else throw J.err(3, "Enter the login");
        bind(r, u);
        return J.obj("sid", r.session.sid, "warn", warn);
    }

    private JsonObject mountprof(Req r) {
        String login = r.str("login"), password = r.str("password");
        if (login == null) throw J.err(3, "Enter the login");
        User u = checkPassword(login, password == null ? "" : password);
        if (r.session.pendingIdentity != null) {
            s.identities.put(r.session.pendingIdentity, u.login);
            r.session.pendingIdentity = null;
        }
        bind(r, u);
        return J.obj("sid", r.session.sid);
    }

    private JsonObject oauth(Req r) {
        int osys = r.num("osys", 0);
        String token = r.str("access_token"), id = r.str("user_id");
        if (osys == 0 || token == null) throw new J.Err(3, "Bad social network data", J.obj("detail", J.obj("sess", r.session.sid)));
        String key = osys + ":" + (id != null ? id : token);
        User u = s.live(s.identities.get(key));
        JsonObject detail = J.obj("sess", r.session.sid);
        if (u == null) {
            r.session.pendingIdentity = key;
            r.session.pendingEmail = r.str("email");
            throw new J.Err(2, "No account is linked to this social network profile", J.obj("detail", detail));
        }
        bind(r, u);
        return J.obj("detail", detail, "sid", r.session.sid);
    }

    private JsonObject registerUser(Req r) {
        Session ses = r.session;
        if (r.num("info", 0) == 1) return socialInfo(r);
        if (ses.registrations >= CAPTCHA_AFTER || ses.captchaDue) {
            s.captcha(r);
            ses.captchaDue = false;
        }
        String login = trim(r.str("login")), password = r.str("password"), dev = r.str("device_id"), iphone = r.str("iphone");
        if (iphone != null) {
            boolean ok = (login != null && password != null && iphone.equals(Store.crc(login + "." + password)))
                    || (dev != null && iphone.equals(Store.crc(dev)));
            if (!ok) throw J.err(3, "Check value mismatch (iphonecrc)");
        }
        String cond = r.str("conditions", "");
        if (!cond.equals("1") && !cond.equalsIgnoreCase("on")) throw J.err(3, "Accept the terms of use (conditions)");
        String name = trim(r.str("name"));
        if (name == null || name.length() > 40 || name.matches(".*[<>\"&].*")) throw J.err(5, "Bad name");
        String email = null;
        if (login != null) {
            if (login.contains("@")) {
                if (!login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw J.err(3, "Bad login: not an e-mail address");
                if (s.emails.containsKey(login.toLowerCase())) { ses.captchaDue = true; throw J.err(4, "This login is already registered"); }
                email = login;
            } else {
                if (!login.matches("[A-Za-z0-9_.]{3,32}")) throw J.err(3, "Bad login");
                if (s.user(login) != null) { ses.captchaDue = true; throw J.err(4, "This login is already registered"); }
            }
            if (password != null && password.length() < 4) throw J.err(5, "The password is too short (password)");
        }
        int pol = r.num("pol", 0);
        if (pol != 1 && pol != 2) throw J.err(3, "Choose your sex (pol)");
        int bd = r.num("bday", 0), bm = r.num("bmonth", 0), by = r.num("byear", 0);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        if (bm < 1 || bm > 12 || bd < 1 || bd > 31 || by < year - 99 || by > year - 18) throw J.err(3, "Bad date of birth (byear)");
        int country = r.num("country", 0), region = r.num("region", 0), city = r.num("city", 0);
        s.checkPlace(country, region, city);
        Double lon = r.dbl("lon"), lat = r.dbl("lat");
        boolean placed = lon != null && lat != null && lon != 0 && lat != 0;
        if (country == 0 && placed && !s.nearCity(Store.latOf(lat), Store.lonOf(lon)))
            throw J.err(3, "No city is known near your position: choose your region (region)");
        User u = s.newUser(email == null ? login : null);
        if (email != null) { u.email = email; s.emails.put(email.toLowerCase(), u.login); }
        if (email == null && ses.pendingEmail != null && !s.emails.containsKey(ses.pendingEmail.toLowerCase())) {
            u.email = ses.pendingEmail; s.emails.put(u.email.toLowerCase(), u.login);
        }
        if (password != null) u.password = hash(u, password);
        u.name = name; u.sex = pol; u.bday = bd; u.bmonth = bm; u.byear = by;
        u.country = country; u.region = region; u.city = city;
        if (placed) s.locate(u, Store.latOf(lat), Store.lonOf(lon));
        if (r.has("orient")) u.orient = r.num("orient", 1);
        int age = Store.age(u), look = r.num("looksex", pol == 1 ? 2 : 1);
        JsonObject meet = s.block(u, "meet");
        meet.addProperty("m_pol", look == 0 ? 3 : look);
        meet.addProperty("m_bage", Math.max(18, age - 5));
        meet.addProperty("m_tage", Math.min(99, age + 5));
        if (r.has("purp")) { meet.addProperty("m_purp_new", r.num("purp", 0)); meet.addProperty("m_purp", r.num("purp", 0)); }
        JsonObject me = s.block(u, "me");
        for (String k : new String[]{"orient", "identity", "appear"}) if (r.has(k)) me.addProperty(k, r.num(k, 0));
        s.block(u, "sexpref").addProperty("orient", u.orient);
        String lang = r.header("Content-Language");
        if (lang != null && !lang.isEmpty()) u.lang = lang.substring(0, Math.min(2, lang.length()));
        if (ses.pendingIdentity != null) { s.identities.put(ses.pendingIdentity, u.login); ses.pendingIdentity = null; }
        if (dev != null && r.num("regdevid", 1) != 0) s.devices.put(dev, u.login);
        ses.registrations++;
        s.feed.add(J.obj("id", s.id(), "owner", u.login, "type", 2, "time", Store.now(), "text", ""));
        bind(r, u);
        return J.obj("sid", ses.sid);
    }

    private JsonObject socialInfo(Req r) {
        String key = r.session.pendingIdentity;
        if (key == null) throw J.err(2, "No social network profile in this session");
        User linked = s.live(s.identities.get(key));
        if (linked != null) throw new J.Err(4, "An account is already linked", J.obj("login", linked.login, "name", linked.name));
        // No provider profile is fetched (no outside calls): only what the app sent is known; the form asks the rest.
        String email = r.session.pendingEmail;
        return email == null ? new JsonObject() : J.obj("login", email);
    }

    private JsonObject reminder(Req r) {
        User u = s.byLoginOrEmail(trim(r.str("login")));
        if (u == null || u.deleted) throw J.err(2, "No user with this login or e-mail");
        String code = s.digits(4);
        s.reminderCodes.put(u.login, code);
        // There is no mail service: the "sent" code is written to the server log (and ApiServer.reminderCode gives it).
        System.out.println("[apiserver] password reminder code for " + u.login + " (" + u.email + "): " + code);
        return J.obj("login", u.login);
    }

    private JsonObject editpass(Req r) {
        User u = r.user;
        String p1 = r.str("passnew1"), p2 = r.str("passnew2"), iphone = r.str("iphone");
        if (iphone != null && !iphone.equals(Store.crc(u.login)) && (u.email == null || !iphone.equals(Store.crc(u.email))))
            throw J.err(3, "Check value mismatch (iphonecrc)");
        if (p1 == null || !p1.equals(p2)) throw J.err(3, "The passwords differ");
        if (p1.length() < 4) throw J.err(5, "The password is too short (password)");
        u.password = hash(u, p1);
        return new JsonObject();
    }

    private JsonObject logout(Req r) {
        if (r.user != null) for (String t : r.all("token")) r.user.pushTokens.remove(t);
        s.polls.values().removeIf(ses -> ses == r.session);
        r.session.login = null;
        return new JsonObject();
    }

    private JsonObject delete(Req r) {
        User u = r.user;
        String iphone = r.str("iphone");
        if (iphone != null && !iphone.equals(Store.crc(u.login)) && (u.email == null || !iphone.equals(Store.crc(u.email))))
            throw J.err(3, "Check value mismatch (iphonecrc)");
        u.deleted = true;
        u.pushTokens.clear();
        s.devices.values().removeIf(l -> l.equals(u.login));
        s.identities.values().removeIf(l -> l.equals(u.login));
        if (u.email != null) s.emails.remove(u.email.toLowerCase());
        s.notes.add(J.obj("type", "accdel", "login", u.login, "reason", r.str("reason"), "reason_txt", r.str("reason_txt"), "time", Store.now()));
        for (Session ses : s.sessions.values()) if (u.login.equals(ses.login)) ses.login = null;
        return new JsonObject();
    }

    private JsonObject gender(Req r) {
        String name = trim(r.str("name"));
        if (name == null) throw J.err(3, "Enter a name (name)");
        String first = name.split("\\s+")[0].toLowerCase();
        int men = 0, women = 0;
        for (User u : s.users.values()) {
            if (u.deleted || u.name.isEmpty() || !u.name.split("\\s+")[0].equalsIgnoreCase(first)) continue;
            if (u.sex == 1) men++; else women++;
        }
        if (men + women > 0) return J.obj("gender", men >= women ? 1 : 2, "sure", men == 0 || women == 0);
        boolean fem = first.matches(".*([aаяя]|ia|ya|ie|ine|ette|elle)$");
        return J.obj("gender", fem ? 2 : 1, "sure", 0);
    }

    private JsonObject liveSms(Req r) {
        User u = r.user;
        if (u.live && u.phone != null) throw J.err(4, "The phone is already confirmed");
        String pin = r.str("pin"), phone = r.str("phone");
        if (pin == null) {
            if (phone == null) throw J.err(3, "Enter the phone number (phone)");
            String d = phone.replaceAll("[^0-9]", "");
            if (d.startsWith("8") && d.length() == 11) d = "7" + d.substring(1);
            if (d.length() < 10 || d.length() > 15) throw J.err(3, "Bad phone number (phone)");
            u.phone = d;
            u.phonePin = s.digits(4);
            // No SMS gateway: the code is written to the server log.
            System.out.println("[apiserver] confirmation code for +" + d + ": " + u.phonePin);
            return new JsonObject();
        }
        if (u.phonePin == null || !u.phonePin.equals(pin.trim())) throw J.err(3, "Wrong code (pin)");
        u.live = true;
        u.phonePin = null;
        return new JsonObject();
    }

    /** Web sign-in page of a provider: opens a session with a fresh web identity and hands it back in the fragment. */
    void webLogin(HttpExchange ex, String provider) throws java.io.IOException {
        String sid;
        synchronized (s) {
            Session ses = new Session(s.token(16));
            ses.pendingIdentity = "web-" + provider + ":" + s.token(6);
            s.sessions.put(ses.sid, ses);
            sid = ses.sid;
        }
        ex.getResponseHeaders().set("Location", "http://appserver.example/#errno=2&sess=" + sid);
        ApiServer.send(ex, 302, "text/html; charset=utf-8", ("<a href=\"http://appserver.example/#errno=2&sess=" + sid + "\">continue</a>").getBytes(StandardCharsets.UTF_8), null);
    }

    static String trim(String v) { if (v == null) return null; v = v.trim(); return v.isEmpty() ? null : v; }
}
