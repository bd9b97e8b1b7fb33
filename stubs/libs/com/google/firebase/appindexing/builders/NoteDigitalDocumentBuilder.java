// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing.builders;

/** Builds a schema.org NoteDigitalDocument. */
public final class NoteDigitalDocumentBuilder extends IndexableBuilder<NoteDigitalDocumentBuilder> {
    NoteDigitalDocumentBuilder() {
        super("NoteDigitalDocument");
    }

    public NoteDigitalDocumentBuilder setText(String text) {
        return put("text", text);
    }
}
