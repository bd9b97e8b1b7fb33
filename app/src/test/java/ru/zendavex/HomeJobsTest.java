/*
 * Checks the home screen's navigation, site links and push extras, session renewal, logout and the
 * rules page by driving the app from the launcher against the ApiServer started for the class.
 * Most tests sign in through AppHost.signedIn, tap or swipe as a person does and then wait for
 * UserHomeActivity.fragment to become the expected screen. Extra accounts come from account, which
 * registers through a separate ServerClient so the app's own session stays untouched. Tests run in
 * name order and share one server; renewal_a5 is named to sort after a10, a11, a2, a5b and home_
 * so that its trailing requests cannot sign in the next test's device.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.sirenapp.app.R;
import apiserver.ApiServer;
import com.activeandroid.sebbia.query.Select;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ru.zendavex.app.AfterPushLauncher;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.user.User;
import ru.zendavex.ui.CurrentChatFragment;
import ru.zendavex.ui.DatingsFragment;
import ru.zendavex.ui.GeoChatFragment;
import ru.zendavex.ui.LoginMainActivity;
import ru.zendavex.ui.MyKarmaProfileFragment;
import ru.zendavex.ui.MyProfileFragment;
import ru.zendavex.ui.NewMessagesFragment;
import ru.zendavex.ui.OtherUserProfileFragment;
import ru.zendavex.ui.ProfileSettingsFragment;
import ru.zendavex.ui.RulesActivity;
import ru.zendavex.ui.SearchFragment;
import ru.zendavex.ui.StickerSetFragment;
import ru.zendavex.ui.SympathyFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.ViewsFragment;
import ru.zendavex.ui.WalletFragment;
import ru.zendavex.utill.LPCookieManager;
import ru.zendavex.utill.Settings;

/** The home screen (UserHomeActivity), deep links and push extras, silent re-login, logout and the rules page, from the launcher against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeJobsTest {
    /**
     * One server for the whole class: accounts made in one test still exist in the next.
     */
    private static ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Registers [email] from a second phone and returns the login the server gave it. */
    private String account(String email, String name) throws Exception {
        // A second phone: its own client and session, apart from the app's.
        ServerClient phone = new ServerClient(app);
        phone.register(email, "pw12345", name, 2);
        // The server picks the login; it is read back from the profile reply.
        return phone.get("a-myprofile").getString("login");
    }

    /**
     * Polls 100 ms at a time, at most [tenths] times, until the current activity is [screen]; it
     * never asserts, so the caller checks the outcome.
     */
    private static AppHost until(AppHost host, Class<?> screen, int tenths) {
        for (int i = 0; i < tenths && !screen.isInstance(host.current()); i++) host.settle(100);
        return host;
    }

    /**
     * Closes the trial paywall first, since it can cover the screen being waited for.
     */
    private static AppHost untilFragment(AppHost host, Class<?> fragment, int tenths) {
        BillingJobsTest.closeTrialPaywall(host);
        // A fragment counts only once it is also added; an instance of the right class still being
        // attached makes the loop go on.
        for (int i = 0; i < tenths && !(fragment.isInstance(UserHomeActivity.fragment) && UserHomeActivity.fragment.isAdded()); i++) host.settle(100);
        // Unlike until, this asserts, with the fragment actually found as the message.
        assertTrue(String.valueOf(UserHomeActivity.fragment), fragment.isInstance(UserHomeActivity.fragment));
        return host;
    }

    /**
     * Opens the drawer as the toolbar's toggle does (the search screen hides it, SearchFragment.setupActionBar: a swipe
     * from the left edge opens it there), lets it slide open as a person sees it, taps its entry [id] and lets it slide shut.
     */
    private static AppHost drawer(AppHost host, String id) {
        // Closes anything that may sit over the home screen before the drawer is opened.
        BillingJobsTest.closeTrialPaywall(host);
        if (host.find("no_more_data_text") != null) host.tap("button2"); // Dating's "nobody else matches": the person cancels
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer slides open over up to 30 × 100 ms = 3 s.
        for (int i = 0; i < 30 && !drawer.isDrawerOpen(GravityCompat.START); i++) host.settle(100);
        // swipeUpTo is given the entry and the drawer's own view before the entry is tapped; the
        // last 700 ms let the drawer slide shut.
        return host.swipeUpTo(id, "home_drawer").tap(id).settle(700);
    }

    /**
     * Confirms the latest dialog, taken to be an AppCompat alert such as the logout question.
     */
    private static void confirmDialog() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Irina is signed in; the first screen after login is the search screen, waited for up to 5 s.
     */
    @Test public void home_menusOpenTheScreenOfEachEntry() throws Exception {
        AppHost host = AppHost.signedIn("irina@example.org", "pw12345", "Irina");
        assertNotNull(host.find("home_toolbar"));
        assertNotNull(host.find("home_bottom_menu"));
        untilFragment(host, SearchFragment.class, 50);

        Object[][] bottom = {{"home_bottom_messages", NewMessagesFragment.class}, {"home_bottom_my_profile", MyProfileFragment.class},
            {"home_bottom_search", SearchFragment.class}, {"home_bottom_geo_chats", GeoChatFragment.class},
            {"home_bottom_sympathy", SympathyFragment.class}, {"home_bottom_views", ViewsFragment.class}};
        // Each bottom entry must show its screen within 3 s of its tap.
        for (Object[] entry : bottom) untilFragment(host.tap((String) entry[0]), (Class<?>) entry[1], 30);

        // from Views on, each entry of the drawer: its screen shows, the drawer has closed over it
        Object[][] drawer = {{"home_drawer_datings", DatingsFragment.class}, {"home_drawer_karma", MyKarmaProfileFragment.class},
            {"home_drawer_wallet", WalletFragment.class}, {"home_drawer_settings", ProfileSettingsFragment.class},
            {"home_drawer_stickers", StickerSetFragment.class}};
        // Each drawer entry's screen must show; find returning null for the entry's own id is the
        // check that the drawer has closed over it.
        for (Object[] entry : drawer) assertNull((String) entry[0], untilFragment(drawer(host, (String) entry[0]), (Class<?>) entry[1], 30).find((String) entry[0]));
    }

    /** The site's mail link: its path segment "encurl-" carries base64 of "path=<path>&...". */
    private Intent siteLink(String path) {
        // Encodes the path with a counter n, trying n = 0, 1, 2 … until the base64 text holds
        // neither '/' nor '+', so it fits in one path segment.
        String b64 = null;
        for (int i = 0; b64 == null || b64.contains("/") || b64.contains("+"); i++)
            b64 = Base64.getEncoder().encodeToString(("path=" + path + "&n=" + i).getBytes(StandardCharsets.UTF_8));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/encurl-" + b64)).setPackage(app.getPackageName());
        // Resolving the component through the package manager goes through the manifest's intent
        // filter, as a tap on the link would.
        link.setComponent(link.resolveActivity(app.getPackageManager())); // as Android resolves it: the manifest filter of the site links
        return link;
    }

    /** Mail links (encurl-) and a push all reach the screen they name. */
    @Test public void a2_deepLinkAndPushOpenTheScreenTheyName() throws Exception {
        // Bob's login, made on the second phone, is the target of the links.
        String bob = account("bob@example.org", "Bobby");
        AppHost host = AppHost.signedIn("alice@example.org", "pw12345", "Alice");

        untilFragment(host.open(siteLink("a-page/" + bob)), OtherUserProfileFragment.class, 100);
        // The profile must show the name Bob registered with, Bobby, after 3 s.
        assertTrue(host.screen(), host.settle(3000).screen().contains("Bobby"));

        // a new message's link opens the chat; back shows the conversation list, and the list stays
        untilFragment(host.open(siteLink("a-message/l-" + bob)), CurrentChatFragment.class, 100);
        untilFragment(host.settle(1500).back(), NewMessagesFragment.class, 30);
        assertTrue(host.screen(), host.settle(1500).current().findViewById(R.id.message_sliding_tabs).isShown());
        assertTrue(String.valueOf(UserHomeActivity.fragment), UserHomeActivity.fragment instanceof NewMessagesFragment);

        // a push of new messages, as GCMIntentService's notification opens it
        Intent push = new Intent(app, AfterPushLauncher.class).putExtra("isStartedFromNotification", true)
            .putExtra("type", LPApplication.PUSH_TYPE_MESSAGE).putExtra("messagetimestamp", System.currentTimeMillis());
        // The extras a push notification carries: it is launched from notification, of message
        // type, with the message time.
        untilFragment(host.open(push), NewMessagesFragment.class, 100);
    }

    /** The session expired on the server: HttpUtil gets a new token (errno 24), signs in again (errno 1) and goes on. */
    /** Named to run last in this class: requests still renewing the session would sign the next test in. */
    @Test public void renewal_a5_expiredSessionIsRenewedSilently() throws Exception {
        // olga's account exists twice over: the second phone's session and the app's after
        // sign-in.
        String login = account("olga@example.org", "Olga");
        AppHost host = AppHost.signedIn("olga@example.org", "pw12345", "Olga");
        // expireSessions returns how many sessions it ended; at least both of olga's.
        assertTrue(server.expireSessions(login) >= 2); // the app's and the second phone's
        // The tap's request meets the expired session and has to renew it; 4 s gives the renewal
        // and the new sign-in time to finish.
        untilFragment(host.tap("home_bottom_messages"), NewMessagesFragment.class, 50).settle(4000);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        // The server, asked with the app's current cookie, signs that session in as olga again.
        assertEquals(login, sessionLogin()); // the app's new session is signed in again
        // Every request that met the expired session signs in again in turn: let them end, then log out, so
        // that none of them signs this device in again during the next test.
        host.settle(6000);
        // Logs out through the home screen's own task, without the drawer.
        UserHomeActivity.getInstance().logoutTask.executeInThreadPool();
        until(host, LoginMainActivity.class, 100).settle(1000);
    }

    /** Whom the server has signed in on the app's session cookie. */
    private String sessionLogin() throws Exception {
        // The session id is read from the app's ext_session cookie and passed as sid.
        String url = app.getString(R.string.BASE_SERVER_API_URL) + "a-myprofile?sid=" + LPCookieManager.getInstance().getCookie("ext_session").getValue();
        // A fresh OkHttp client, with none of the app's cookies; only the sid in the URL names the
        // session.
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // optString gives null when the reply has no login, that is, when the session is not
            // signed in.
            return new org.json.JSONObject(r.body().string()).optString("login", null);
        }
    }

    /** The password changed on another phone: the silent sign-in fails, the app logs out. */
    @Test public void a5b_failedReloginLogsOut() throws Exception {
        String login = account("petr@example.org", "Petr");
        AppHost host = AppHost.signedIn("petr@example.org", "pw12345", "Petr");
        ServerClient phone = new ServerClient(app);
        // The second phone signs in with the old password and changes it, so the password the app
        // keeps no longer works.
        phone.get("a-logon?login=petr@example.org&password=pw12345");
        assertEquals(0, phone.get("a-editpass?passnew1=other99&passnew2=other99").getInt("errno"));
        // Expiring the app's session forces the silent sign-in, which now fails.
        server.expireSessions(login);
        until(host.tap("home_bottom_messages"), LoginMainActivity.class, 150);
        assertEquals(LoginMainActivity.class, host.current().getClass());
        // The stored login is emptied along with the credentials.
        assertEquals("", Settings.getLastUserLogin()); // the stored credentials are wiped
    }

    @Test public void a10_logoutFromTheDrawer() throws Exception {
        String login = account("eva@example.org", "Eva");
        AppHost host = AppHost.signedIn("eva@example.org", "pw12345", "Eva");
        // Before logout the app holds a session cookie.
        assertNotNull(LPCookieManager.getInstance().getCookie("ext_session"));
        drawer(host, "home_drawer_logout");
        confirmDialog();
        until(host, LoginMainActivity.class, 100);
        assertEquals(LoginMainActivity.class, host.current().getClass());
        // Logout removes the cookie and the local User rows.
        assertNull(LPCookieManager.getInstance().getCookie("ext_session"));
        assertTrue(new Select().from(User.class).execute().isEmpty());
        // Only the second phone's session is left to expire, so the app's session is already gone
        // on the server.
        assertEquals(1, server.expireSessions(login)); // only the second phone's session is still signed in
    }

    private String rulesShown() {
        // Opens the rules activity directly and reads the HTML its WebView was given through
        // loadData.
        AppHost host = new AppHost().open(new Intent(app, RulesActivity.class));
        WebView page = (WebView) host.find("txt_rules");
        String html = shadowOf(page).getLastLoadData().data;
        host.tap("btn_back");
        // The back button closes the rules page, leaving no activity or a finishing one.
        assertTrue(host.current() == null || host.current().isFinishing());
        return html;
    }

    /** Nothing in the tree opens RulesActivity: opened as an activity of the app. */
    @Test public void a11_rulesPageInTheAppLanguage() {
        // currentLocale is static and app-wide: it is saved here and put back in finally, so later
        // tests see the language they started with.
        Locale before = LPApplication.currentLocale;
        try {
            LPApplication.currentLocale = new Locale("ru");
            // The Russian rules page is picked for the Russian locale.
            assertTrue(rulesShown().contains("Правила сервиса"));
            LPApplication.currentLocale = new Locale("xx"); // a language without its own rules: English
            // An unknown language falls back to the English page.
            assertTrue(rulesShown().contains("Rules of the service"));
        } finally {
            LPApplication.currentLocale = before;
        }
    }
}
