// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing.builders;

/** Entry points to the typed Indexable builders. */
public final class Indexables {
    private Indexables() {
    }

    public static PersonBuilder personBuilder() {
        return new PersonBuilder();
    }

    public static NoteDigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new NoteDigitalDocumentBuilder();
    }
}
