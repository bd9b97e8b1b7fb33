// API server replacement (a stand-in for the app's backend, which can't be had): JSON helpers and API errors.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Collection;
import java.util.Map;

final class J {
    private J() {}

    /** Object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        JsonElement e = el(v);
        if (e != null) o.add(k, e);
        return o;
    }

    @SuppressWarnings("unchecked")
    static JsonElement el(Object v) {
        if (v == null) return null;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v ? 1 : 0);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) put(o, e.getKey(), e.getValue());
            return o;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<Object>) v) { JsonElement e = el(x); a.add(e == null ? JsonNull.INSTANCE : e); }
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String html(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An answer with errno != 0. */
    static final class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int errno;
        final JsonObject extra;
        Err(int errno, String text) { this(errno, text, null); }
        Err(int errno, String text, JsonObject extra) { super(text); this.errno = errno; this.extra = extra; }
    }

    static Err err(int errno, String text) { return new Err(errno, text); }
}
