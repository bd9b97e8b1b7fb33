// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing.builders;

/** Builds a schema.org Person. */
public final class PersonBuilder extends IndexableBuilder<PersonBuilder> {
    PersonBuilder() {
        super("Person");
    }

    public PersonBuilder setIsSelf(boolean isSelf) {
        // Kept as text; the library puts a boolean.
        return put("isSelf", isSelf ? "true" : "false");
    }
}
