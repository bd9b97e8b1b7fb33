/*
 * Acts as a second device talking to the local test server over HTTP. The constructor opens a
 * session with a signed app-auth request and keeps the returned sid, and every later call adds
 * that sid to its query. get and uploadPhoto share one OkHttpClient and parse the whole answer
 * body as a JSON object, so a non-JSON answer reaches the test as an exception.
 */
package ru.zendavex;

import android.content.Context;
import com.sirenapp.app.R;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/** Plays another user against the server replacement through its own endpoints (what a second phone would send). */
public final class ServerClient {
    private final OkHttpClient http = new OkHttpClient();
    private final String base;
    private final Context context;
    public final String sid;

    public ServerClient(Context context) throws Exception {
        this.context = context;
        this.base = context.getString(R.string.BASE_SERVER_API_URL);
        // Seconds since the epoch go both into the signed string and into the query, so the
        // signature covers exactly the time value that is sent.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String api = context.getString(R.string.API_VERSION), os = context.getString(R.string.API_OS),
            scheme = context.getString(R.string.API_SCHEME), ver = context.getString(R.string.API_APP_VERSION);
        // The signature is the MD5 of api, os, scheme, time and app version joined in that order,
        // with the secret resource appended last; the secret itself never goes into the query.
        String sig = md5(api + os + scheme + time + ver + context.getString(R.string.API_TOKEN_SECRET));
        // get reads sid while it is still null here, so this one request goes out without a
        // session parameter.
        this.sid = get("a-appauth?ver=" + ver + "&os=" + os + "&api=" + api + "&time=" + time + "&scheme=" + scheme + "&sig=" + sig)
            .getString("sid");
    }

    /** A GET on this client's session; returns the answer's JSON. */
    public JSONObject get(String pathAndQuery) throws Exception {
        // The separator depends on whether the path already has a query: a-myprofile becomes
        // a-myprofile?sid=..., and a-status?status=x becomes a-status?status=x&sid=...; with sid
        // null only the separator is added.
        String url = base + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + (sid == null ? "" : "sid=" + sid);
        try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Registers an account with e-mail and password on this session (signed in afterwards). */
    public JSONObject register(String email, String password, String name, int sex) throws Exception {
        // looksex mirrors sex on a 1/2 scale, so sex 2 gives looksex 1; birth date and location
        // are fixed, so every user registered this way shares them.
        return get("a-register?login=" + enc(email) + "&password=" + enc(password) + "&name=" + enc(name) + "&pol=" + sex
            + "&bday=12&bmonth=5&byear=1995&looksex=" + (3 - sex) + "&conditions=1&country=3159&region=4312&city=4400");
    }

    /** Uploads a small JPEG of one colour to this user's main album (a-addfoto, file part addfile); returns the answer. */
    public JSONObject uploadPhoto(int rgb) throws Exception {
        return uploadPhoto("a-addfoto", rgb);
    }

    /** Uploads a small JPEG of one colour with [pathAndQuery] (a-addfoto, or a-addfoto_s?num=album); returns the answer. */
    public JSONObject uploadPhoto(String pathAndQuery, int rgb) throws Exception {
        // A 64 by 64 image is filled pixel by pixel with the one colour, then encoded to JPEG in
        // memory.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", jpeg);
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("name", "")
            .addFormDataPart("addfile", "photo.jpg", okhttp3.RequestBody.create(jpeg.toByteArray(), okhttp3.MediaType.get("image/jpeg")))
            .build();
        // Unlike get, this always appends sid, so it needs the session from the constructor.
        try (Response r = http.newCall(new Request.Builder().url(base + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "sid=" + sid).post(body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros: a digest whose first byte is 0 would give BigInteger only 31
        // hex digits, and here it is padded back to 32.
        return String.format("%032x", new BigInteger(1, d));
    }
}
