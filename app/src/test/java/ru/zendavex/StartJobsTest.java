/*
 * Runs in name order against one API server replacement on port 8765, started for the whole class.
 * Each test builds its own AppHost, signed out or signed in. It waits by settling the app clock in
 * 100 ms slices while it polls the current activity, as until does. Tests that change shared
 * statics, the server URL in LPApplication or ApiServer.maintenance, put them back so that later
 * tests see the usual server.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.app.LPApplication;
import ru.zendavex.ui.LoginAuthorizationActivity;
import ru.zendavex.ui.LoginCreateUserActivity;
import ru.zendavex.ui.LoginMainActivity;
import ru.zendavex.ui.NoConnectionActivity;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.WorksOnServerStub;
import ru.zendavex.utill.Settings;

/** Boot, the welcome screen, sign-in, the no-connection and maintenance screens: from the launcher against the server replacement (in this order: the sign-in test signs in). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
    /**
     * Shared by all tests; started once before the first and stopped after the last.
     */
    private static ApiServer server;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    /**
     * maintenance is static, so it is cleared before stopping; a failing maintenance test leaves
     * no later test facing the maintenance answer.
     */
    @AfterClass public static void stopServer() { ApiServer.maintenance = false; server.stop(); }

    private static AppHost boot() {
        return AppHost.signedOut();
    }

    private static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /**
     * Settles up to tenths × 100 ms of app time, stopping early once the current activity is of
     * the given class; 150 gives up to 15 s. It returns the host either way, so the caller asserts
     * the screen.
     */
    private static AppHost until(AppHost host, Class<?> screen, int tenths) {
        for (int i = 0; i < tenths && !screen.isInstance(host.current()); i++) host.settle(100);
        return host;
    }

    @Test public void a1_signedOutBootEndsOnTheWelcomeScreen() {
        AppHost host = boot();
        assertTrue(host.current() instanceof LoginMainActivity);
    }

    @Test public void a1b_signedInBootEndsOnTheHomeScreen() throws Exception {
        AppHost host = AppHost.signedIn("vera@example.org", "pw12345", "Vera");
        assertTrue(host.current() instanceof UserHomeActivity);
        LPApplication.getInstance().setApplicationStatus(LPApplication.APP_STATUS_UNKNOWN); // a new process of the app
        until(host.launch(), UserHomeActivity.class, 150); // the launcher again: the stored session is still signed in
        assertEquals(UserHomeActivity.class, host.current().getClass());
    }

    /** The server can't be reached: 9 failed requests in a row end in the err_internet_failed toast. */
    @Test public void a1c_unreachableServerShowsTheInternetFailedToast() {
        AppHost host = boot();
        // Kept to restore the real address afterwards.
        String base = LPApplication.BASE_SERVER_API_URL;
        // nothing listens on port 9 of this loopback: every request is refused
        LPApplication.BASE_SERVER_API_URL = base.replace(":8765/", ":9/");
        host.launch();
        String failed = str(R.string.err_internet_failed);
        // Polls up to 300 × 100 ms. String.valueOf turns a missing toast into the text null, which
        // never matches, instead of throwing.
        for (int i = 0; i < 300 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed); i++) host.settle(100);
        // Restored before the assertion, so a failure here still leaves the real address for the
        // tests that follow.
        LPApplication.BASE_SERVER_API_URL = base;
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failed));
        // HttpUtil asks to end the process 3 s after the 9th failure (quitApp); the main looper's clock of this test
        // never gets there, and its queue is dropped when the test ends. The constants request of LPApplication.init
        // fails at once after it (10th failure): let it end before the next test.
        host.settle(2000);
    }

    @Test public void a3_welcomeScreenOpensSignIn_createAccount_terms_privacy() {
        AppHost host = boot().tap("login_btn_auth");
        assertTrue(host.current() instanceof LoginAuthorizationActivity);
        assertNotNull(host.find("user_password"));

        // back returns from sign-in to the welcome screen, where the two links are.
        host.back().tap("show_terms").tap("show_privacy");
        // Terms and privacy each hand an ACTION_VIEW intent to another app, recorded in tap order;
        // the expected URLs are the _en strings.
        assertEquals(2, host.outside.size());
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals(str(R.string.str_intro_terms_url_en), host.outside.get(0).getDataString());
        assertEquals(str(R.string.str_intro_privacy_url_en), host.outside.get(1).getDataString());

        host.tap("login_btn_create_new");
        assertTrue(host.current() instanceof LoginCreateUserActivity);
    }

    @Test public void a4_signInShowsHomeScreen_andAWrongPasswordStays() throws Exception {
        // The account is made through the server directly, so only sign-in goes through the
        // screens.
        new ServerClient(RuntimeEnvironment.getApplication()).register("boris@example.org", "pw12345", "Boris", 1);
        Settings.setCreateAccountStep2Completed(true); // this device went through registration step 2 before
        AppHost host = boot().tap("login_btn_auth")
            .type("user_login", "boris@example.org").type("user_password", "wrong").tap("login_auth_btn_ok").settle(3000);
        assertTrue(host.current() instanceof LoginAuthorizationActivity);
        // Any toast counts here; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());

        host.type("user_password", "pw12345").tap("login_auth_btn_ok");
        // Up to 10 s of app time for the home screen.
        for (int i = 0; i < 100 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        assertEquals(UserHomeActivity.class, host.current().getClass());
    }

    /** A plain login longer than 17 characters signs in as well. */
    @Test public void a4b_aLongLoginSignsIn() throws Exception {
        // The login has 22 characters.
        AppHost host = AppHost.signedIn("vladimir_long_login_01", "pw12345", "Vladimir");
        assertEquals(UserHomeActivity.class, host.current().getClass());
    }

    /** Offline while signed in: the no-connection screen, which closes itself when the network returns. */
    @Test public void a8_noConnectionScreenUntilTheNetworkReturns() throws Exception {
        AppHost host = AppHost.signedIn("nina@example.org", "pw12345", "Nina");
        ConnectivityManager cm = (ConnectivityManager) LPApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network in use is kept so it can be put back; with none active the app sees itself
        // offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The messages tab is tapped while offline; until gives the no-connection screen up to 5 s
        // to appear.
        until(host.tap("home_bottom_messages"), NoConnectionActivity.class, 50);
        assertEquals(NoConnectionActivity.class, host.current().getClass());
        host.tapText(str(R.string.word_retry)).back(); // still offline: it stays, and back does not leave it
        assertEquals(NoConnectionActivity.class, host.current().getClass());

        // Back online, no tap is needed: the screen closes on its own within 5 s.
        shadowOf(cm).setActiveNetworkInfo(network);
        until(host, UserHomeActivity.class, 50);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        host.settle(3000); // the waiting request goes out once the network is back
    }

    /** errno 1000 (server works) at boot: the maintenance screen; its button goes back to the splash screen. */
    @Test public void a9_maintenanceScreenOnErrno1000_andBackToSplash() {
        AppHost host = boot();
        // Set before the launch, so the requests of the boot already meet the maintenance answer.
        ApiServer.maintenance = true;
        until(host.launch(), WorksOnServerStub.class, 150);
        assertEquals(WorksOnServerStub.class, host.current().getClass());

        // Cleared before the retry, so the retry reaches the server and boot goes on to the
        // welcome screen.
        ApiServer.maintenance = false;
        until(host.tapText(str(R.string.word_retry)), LoginMainActivity.class, 150);
        assertEquals(LoginMainActivity.class, host.current().getClass());
        // The welcome screen must stay open, not be on its way out.
        assertFalse(host.current().isFinishing());
    }
}
