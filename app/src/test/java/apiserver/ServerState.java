/*
 * Reads push-token registration straight from the test server's store while holding the store's
 * lock, so the lookup cannot interleave with a request being served.
 */
package apiserver;

/** What tests read of the server replacement's state that no endpoint hands out (push tokens are only used by the push host). */
public final class ServerState {
    private ServerState() {}

    /** Whether the account of [email] has [token] registered for pushes. */
    public static boolean hasPushToken(ApiServer server, String email, String token) {
        synchronized (server.store) {
            // The email is lowercased before the lookup, and a user that cannot be found makes the
            // answer false rather than an exception.
            User u = server.store.user(server.store.emails.get(email.toLowerCase()));
            return u != null && u.pushTokens.contains(token);
        }
    }
}
