// API server replacement (a stand-in for the app's backend, which can't be had): settings from the app's config.xml.
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The string values of src/main/res/values/config.xml (the app's own file) and the data folder beside this package. */
final class Settings {
    final Map<String, String> values = new HashMap<>();
    final Path dataDir;

    Settings() throws IOException {
        Path res = locate();
        String xml = new String(Files.readAllBytes(res), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
        while (m.find()) values.put(m.group(1), unescape(m.group(2).trim()));
        // res/values/config.xml -> project root is three levels up
        Path root = res.toAbsolutePath().getParent().getParent().getParent().getParent().getParent();
        String d = System.getProperty("apiserver.data");
        dataDir = d != null ? Paths.get(d) : root.resolve("stubs/server/data");
    }

    String get(String key) {
        String v = values.get(key);
        if (v == null) throw new IllegalStateException("config.xml has no string " + key);
        return v;
    }

    String data(String file) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
    }

    private static Path locate() throws IOException {
        String p = System.getProperty("apiserver.res");
        if (p != null) return Paths.get(p);
        Path cwd = Paths.get("").toAbsolutePath();
        for (Path dir = cwd; dir != null && dir.getNameCount() >= cwd.getNameCount() - 1; dir = dir.getParent()) {
            Path f = dir.resolve("src/main/res/values/config.xml");
            if (Files.isRegularFile(f)) return f;
            if (dir.getParent() == null) break;
        }
        throw new IOException("src/main/res/values/config.xml not found from " + cwd + " (set -Dapiserver.res)");
    }

    private static String unescape(String s) {
        return s.replace("\\'", "'").replace("\\\"", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
