package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.ui.LoginAuthorizationActivity;
import ru.zendavex.ui.LoginMainActivity;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.Settings;

/** Jobs A1, A3, A4: from the launcher against the server replacement (in this order: A4 signs in). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
    private static ApiServer server;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    private static AppHost boot() {
        AppHost.signOut(); // an earlier test class may have left the device signed in
        return new AppHost().launch().waitFor("login_btn_auth", 15000);
    }

    @Test public void a1_signedOutBootEndsOnTheWelcomeScreen() {
        AppHost host = boot();
        assertTrue(host.current() instanceof LoginMainActivity);
    }

    @Test public void a3_welcomeScreenOpensSignIn() {
        AppHost host = boot().tap("login_btn_auth");
        assertTrue(host.current() instanceof LoginAuthorizationActivity);
        assertNotNull(host.find("user_password"));
    }

    @Test public void a4_signInShowsHomeScreen_andAWrongPasswordStays() throws Exception {
        new ServerClient(RuntimeEnvironment.getApplication()).register("boris@example.org", "pw12345", "Boris", 1);
        Settings.setCreateAccountStep2Completed(true); // this device went through registration step 2 before
        AppHost host = boot().tap("login_btn_auth")
            .type("user_login", "boris@example.org").type("user_password", "wrong").tap("login_auth_btn_ok").settle(3000);
        assertTrue(host.current() instanceof LoginAuthorizationActivity);
        assertNotNull(ShadowToast.getTextOfLatestToast());

        host.type("user_password", "pw12345").tap("login_auth_btn_ok");
        for (int i = 0; i < 100 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        assertEquals(UserHomeActivity.class, host.current().getClass());
    }
}
