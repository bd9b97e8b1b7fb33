// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the properties of one item (null values are left out); build() needs a URL. The type
 * parameter is the concrete builder, so chained calls keep its own setters in reach.
 */
public abstract class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final String type;
    private final Map<String, List<Object>> properties = new LinkedHashMap<>();

    IndexableBuilder(String type) {
        this.type = type;
    }

    public T setUrl(String url) {
        return put("url", url);
    }

    public T setName(String name) {
        return put("name", name);
    }

    public T setImage(String url) {
        return put("image", url);
    }

    public T setDescription(String description) {
        return put("description", description);
    }

    @SuppressWarnings("unchecked")
    public T put(String key, String... values) {
        List<Object> kept = new ArrayList<>();
        for (String value : values) {
            if (value != null) {
                kept.add(value);
            }
        }
        if (kept.isEmpty()) {
            properties.remove(key);
        } else {
            properties.put(key, kept);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T put(String key, long... values) {
        List<Object> kept = new ArrayList<>();
        for (long value : values) {
            kept.add(value);
        }
        properties.put(key, kept);
        return (T) this;
    }

    public final Indexable build() {
        List<Object> url = properties.get("url");
        if (url == null) {
            throw new IllegalStateException("an Indexable needs a URL");
        }
        return new Item(type, (String) url.get(0), new LinkedHashMap<>(properties));
    }

    private static final class Item implements Indexable {
        private final String type;
        private final String url;
        private final Map<String, List<Object>> properties;

        Item(String type, String url, Map<String, List<Object>> properties) {
            this.type = type;
            this.url = url;
            this.properties = properties;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Item && type.equals(((Item) other).type) && url.equals(((Item) other).url);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{type, url});
        }

        @Override
        public String toString() {
            return type + properties;
        }
    }
}
