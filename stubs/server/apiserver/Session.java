// API server replacement (a stand-in for the app's backend, which can't be had): a client session.
package apiserver;

/** Session id handed out by a-appauth; carried as the sid parameter or the ext_session cookie. */
final class Session {
    final String sid;
    String login;            // signed-in user, null = anonymous
    int registrations;       // accounts created from this session (captcha after a few)
    String captchaId, captchaCode;
    String pendingIdentity;  // social identity waiting for a-register / a-mountprof
    String pendingEmail;
    boolean captchaDue;      // a taken login was tried: the next attempt needs a captcha
    String paysource;
    String pollId;

    Session(String sid) { this.sid = sid; }
}
