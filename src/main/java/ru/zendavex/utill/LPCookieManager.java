/*
 * Keeps HTTP cookies in one process-wide java.net.CookieManager and mirrors them into
 * SharedPreferences as bracketed text, so the session survives restarts. Every get first reloads
 * the stored cookies into the store. Every put replaces the store with the response's cookies and
 * then saves them. Saving happens only when a session cookie is present, and a repeated session
 * value is not re-saved within ten minutes of the last session change; prevSession, currSession
 * and lastSessionUpdate hold that state. clearCookiesFromClientsAndPref wipes both copies.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import ru.zendavex.app.LPApplication;

public class LPCookieManager extends CookieManager {

    private static final String TAG = "COOKIE";
    public static final String SESSION_PARAM_NAME = "ext_session";
    public static final String COOKIE_PREF="Cookie";
    public static final String COOKIE_PARAM="Cookie";

    private static LPCookieManager instance = null;

    public String prevSession=null;
    public String currSession=null;
    public long lastSessionUpdate;
    private LPCookieManager() {
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized LPCookieManager getInstance() {
        if (instance == null) {
            instance = new LPCookieManager();
        }
        return instance;
    }

    public synchronized void setupCookieFromPersistStorage() {
        // Stored text has one entry per cookie ending in ';', e.g. "[version: 0][name:
        // ext_session][value: abc][domain: .host][path: /][max-age: -1];", written by
        // saveCookieToPersistStorage and read back by parseCookie.
        String cookie = LPApplication.getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).getString(COOKIE_PARAM, null);
        Log.v(TAG, "setupCookieFromPersistStorage, stored cookie present:" + (cookie != null));
        if (cookie == null) {
            Log.i(TAG, "no cookie to set");
        } else {
            try {
                // Every stored cookie is added under the base API URL whatever its saved domain;
                // any exception is swallowed, leaving the cookies added so far in place.
                URI uri = new URI(LPApplication.BASE_SERVER_API_URL);
                ArrayList<HttpCookie> cookies = parseCookie(cookie);
                for (HttpCookie httpCookie : cookies) {
                    getCookieStore().add(uri, httpCookie);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public synchronized void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // Clearing first means the store afterwards holds only this response's cookies, and the
        // save below writes just those.
        getCookieStore().removeAll();
        super.put(uri, responseHeaders);
        saveCookieToPersistStorage(false);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Every outgoing request re-adds the persisted cookies to the store before the default
        // header lookup.
        setupCookieFromPersistStorage();
        return super.get(uri, requestHeaders);
    }

    public synchronized void saveCookieToPersistStorage(boolean ignoreSession) {
        String cookieStr = "";
        boolean hasSession = false;
        for (HttpCookie cookie : getCookieStore().getCookies()) {
            // A domain with a dot after its first character gets a leading dot, e.g.
            // "api.host.com" becomes ".api.host.com"; one already starting with '.' has indexOf 0
            // and is left alone. The change is made on the store's cookie object.
            if (cookie.getDomain().indexOf(".") > 0) {
                cookie.setDomain("." + cookie.getDomain());
            }
            Log.v("TEST", "saveCookieToPersistStorage : " + cookie.getName() + " - " + cookie.getDomain() + " " + cookie.getPath());
            // session cookie found
            if (cookie.getName().equals(SESSION_PARAM_NAME) || cookie.getName().equals("dev_session")) {

                // Unless ignoreSession is set, the method returns without writing anything when
                // the value matches the current or previous session and the last change was under
                // 600000 ms (10 minutes) ago. E.g. a change at T followed by the same value at T+5
                // min is skipped; at T+11 min it is saved.
                if (!ignoreSession && lastSessionUpdate != 0 && (cookie.getValue().equals(prevSession) || cookie.getValue().equals(currSession)) && (lastSessionUpdate + 1000 * 60 * 10 > System.currentTimeMillis())) {
                    Log.v(TAG, "Ignore session save for " + (lastSessionUpdate + 1000 * 60 * 10 - System.currentTimeMillis()) / 1000 + " sec.");
                    return;
                }
                // A new value shifts the current session into prevSession and restarts the
                // 10-minute window.
                if (!cookie.getValue().equals(currSession)) {
                    prevSession = currSession;
                    lastSessionUpdate = System.currentTimeMillis();
                    currSession = cookie.getValue();
                    Log.v(TAG, "Set new session value");
                }

                hasSession = true;
            }
            cookieStr += "[" + "version: " + cookie.getVersion() + "]" + "[" + "name: " + cookie.getName() + "]" + "[" + "value: " + cookie.getValue() + "]" + "[" + "domain: " + cookie.getDomain() + "]" + "[" + "path: " + cookie.getPath() + "]" + "[max-age: " + cookie.getMaxAge() + "];";
        }
        // Without a session cookie the preferences keep their previous contents rather than being
        // overwritten.
        if (hasSession) {
            LPApplication.getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).edit().putString(COOKIE_PARAM, cookieStr).apply();
            Log.v(TAG, "NEW COOKIES saved");
        } else {
            Log.v(TAG, "SESSION COOKIE IS ABSENT");
        }
    }

    public synchronized void clearCookiesFromClientsAndPref() {
        Log.v(TAG, "COOKIE IS CLEARED!!");
        LPApplication.getInstance().getAccountService().cancelAllHttpRequests();
        // commit writes synchronously before the in-memory store is emptied; resetting
        // lastSessionUpdate to 0 disables the throttle for the next save.
        LPApplication.getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        getCookieStore().removeAll();
        lastSessionUpdate=0;
        currSession=null;
    }

    public ArrayList<HttpCookie> parseCookie(String cookie) {
        ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (null != cookie) {
            // Each ';'-separated entry becomes at most one cookie. The regex collects every "[key:
            // value]" group, splitting on the first ": " only, so values may contain it. Entries
            // without a name, such as empty text after the last ';', are dropped.
            String[] cookieStrings = TextUtils.split(cookie, ";");
            for (int i = 0; i < cookieStrings.length; ++i) {
                String cookieString = cookieStrings[i];
                Pattern p = Pattern.compile("\\[(.*?)\\]");
                Matcher m = p.matcher(cookieString);
                HashMap<String, String> pairs = new HashMap<String, String>(6);
                while (m.find()) {
                    String nvp = m.group(1);
                    String[] split = nvp.split(": ", 2);
                    pairs.put(split[0], split[1]);
                }
                if (pairs.get("name") != null) {
                    HttpCookie httpCookie = new HttpCookie(pairs.get("name"), pairs.get("value"));
                    if (pairs.get("version") != null)
                        httpCookie.setVersion(Integer.parseInt(pairs.get("version")));
                    if (pairs.get("domain") != null)
                        httpCookie.setDomain(pairs.get("domain"));
                    if (pairs.get("path") != null)
                        httpCookie.setPath(pairs.get("path"));
                    // max-age is skipped when absent or the literal "null"; otherwise version and
                    // max-age must be numeric or parsing throws.
                    if (pairs.get("max-age") != null && !pairs.get("max-age").equals("null"))
                        httpCookie.setMaxAge(Long.parseLong(pairs.get("max-age")));
                    cookies.add(httpCookie);
                }
            }
        }
        return cookies;
    }

    public Date parseDate(String cookieName, HashMap<String, String> pairs) {
        Date expires = null;
        // Returns null when pairs is null, has no "expiry" key, or the date fails Apache
        // DateUtils' default formats.
        if (null != pairs && pairs.containsKey("expiry")) {
            try {
                expires = DateUtils.parseDate(pairs.get("expiry"));
            } catch (DateParseException e) {
            }
        }
        return expires;
    }

    public HttpCookie getCookieFromStorage(String cookieName) {
        HttpCookie result = null;
        // Reads preferences, not the in-memory store, so it sees the last saved state; with
        // nothing stored, parseCookie gets null and the result is null.
        ArrayList<HttpCookie> cookies = parseCookie(LPApplication.getInstance().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).getString(COOKIE_PARAM, null));
        for (HttpCookie cookie : cookies) {
            if (cookie.getName().equals(cookieName)) {
                result = cookie;
                break;
            }
        }
        return result;
    }

    public HttpCookie getCookie(String cookieName) {
        HttpCookie result = null;
        try {
            // Searches the in-memory store and returns the first cookie with that name; any
            // exception, including a null cookieName, is logged and yields null.
            for (HttpCookie cookie : getCookieStore().getCookies()) {
                if (cookieName.equals(cookie.getName())) {
                    result = cookie;
                    break;
                }
            }
        } catch (Exception e) {
            Log.v(TAG, e.toString());
        }
        return result;
    }

    public long getLastSessionUpdate() {
        return this.lastSessionUpdate;
    }
}
