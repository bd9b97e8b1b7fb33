// API server replacement (a stand-in for the app's backend, which can't be had): one parsed request.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Parameters from the query, the path segments (key-value), url-encoded or multipart bodies, plus files. */
final class Req {
    static final class FilePart {
        final String filename, contentType;
        final byte[] bytes;
        FilePart(String filename, String contentType, byte[] bytes) { this.filename = filename; this.contentType = contentType; this.bytes = bytes; }
    }

    final HttpExchange ex;
    final String endpoint;                       // "a-logon"
    final List<String> flags = new ArrayList<>(); // path segments without '-', e.g. "gfl"
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, FilePart> files = new LinkedHashMap<>();
    Session session;
    User user;

    Req(HttpExchange ex, String apiRest) throws IOException {
        this.ex = ex;
        String[] segs = apiRest.split("/");
        String ep = null;
        for (String raw : segs) {
            if (raw.isEmpty()) continue;
            String seg = decode(raw, false);
            if (ep == null) { ep = seg; continue; }
            int dash = seg.indexOf('-');
            if (dash > 0) add(seg.substring(0, dash), seg.substring(dash + 1));
            else flags.add(seg);
        }
        endpoint = ep == null ? "" : ep;
        parseForm(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (ct != null && body.length > 0) {
            String lct = ct.toLowerCase();
            if (lct.startsWith("multipart/")) parseMultipart(ct, body);
            else if (lct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

    boolean has(String k) { return params.containsKey(k) || flags.contains(k); }

    /** Last non-empty value of k, else null. */
    String str(String k) {
        List<String> l = params.get(k);
        if (l == null) return null;
        for (int i = l.size() - 1; i >= 0; i--) if (!l.get(i).isEmpty()) return l.get(i);
        return null;
    }

    String str(String k, String def) { String v = str(k); return v == null ? def : v; }

    List<String> all(String k) { List<String> l = params.get(k); return l == null ? new ArrayList<>() : l; }

    int num(String k, int def) {
        String v = str(k);
        if (v == null) return def;
        try { return (int) Math.round(Double.parseDouble(v.trim())); } catch (NumberFormatException e) { return def; }
    }

    long lng(String k, long def) {
        String v = str(k);
        if (v == null) return def;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) {
            try { return (long) Double.parseDouble(v.trim()); } catch (NumberFormatException e2) { return def; }
        }
    }

    Double dbl(String k) {
        String v = str(k);
        if (v == null) return null;
        try { return Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return null; }
    }

    String header(String h) { return ex.getRequestHeaders().getFirst(h); }

    String cookie(String name) {
        List<String> hs = ex.getRequestHeaders().get("Cookie");
        if (hs == null) return null;
        for (String h : hs) for (String c : h.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && c.substring(0, eq).trim().equals(name)) return c.substring(eq + 1).trim();
        }
        return null;
    }

    /** "http://host:port" as the client addressed this server. */
    String base() {
        String host = header("Host");
        if (host == null || host.isEmpty()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host;
    }

    FilePart file(String... names) {
        for (String n : names) if (files.containsKey(n)) return files.get(n);
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    private void parseForm(String q) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) add(decode(pair, true), "");
            else if (eq > 0) add(decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true));
        }
    }

    private void parseMultipart(String ct, byte[] body) {
        String boundary = null;
        for (String p : ct.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(head, "name"), filename = attr(head, "filename"), ctype = null;
            for (String line : head.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            if (filename != null) { if (name != null && data.length > 0) files.put(name, new FilePart(filename, ctype, data)); }
            else if (name != null && !name.isEmpty()) add(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static String decode(String s, boolean plus) {
        try {
            return URLDecoder.decode(plus ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
