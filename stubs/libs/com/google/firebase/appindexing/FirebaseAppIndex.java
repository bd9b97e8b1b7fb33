// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The on-device index is a host service: this stand-in keeps the indexed items in memory. An
 * update replaces an item equal to the new one (same type and URL) and adds the others.
 */
public final class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final List<Indexable> items = new ArrayList<>();

    private FirebaseAppIndex() {
    }

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable item : Arrays.asList(indexables)) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
            } else {
                items.add(item);
            }
        }
        // Completes at once here; the library's task completes only after the on-device index has
        // taken the update.
        return Tasks.forResult(null);
    }

    /** The indexed items, in the order they were first indexed. */
    public synchronized List<Indexable> getIndexed() {
        return new ArrayList<>(items);
    }
}
