/*
 * Seeds the test server's store directly with a password-locked extra album for an existing user,
 * and returns the new album's id so a test can address that album later.
 */
package apiserver;

/**
 * Test seed for what only the site's album editor does (the app has no album creation and the
 * server replacement no endpoint for it): a user's extra album closed with a password.
 */
public final class AlbumSeed {
    private AlbumSeed() { }

    /** Adds an album [name] to [login]'s albums, locked with [password]; returns its id. */
    public static long lockedAlbum(ApiServer server, String login, String name, String password) {
        Store store = server.store;
        Store.Album album = store.newAlbum(store.user(login), name, 0);
        album.passCrc = Store.albumCrc(password);
        return album.id;
    }
}
