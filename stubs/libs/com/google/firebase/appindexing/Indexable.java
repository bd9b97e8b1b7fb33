// Stand-in for Firebase App Indexing (firebase-appindexing), which no package registry serves: only the members this project calls.
package com.google.firebase.appindexing;

/** An item for the on-device index; made by the builders in com.google.firebase.appindexing.builders. */
public interface Indexable {
}
