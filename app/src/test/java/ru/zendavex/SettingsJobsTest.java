/*
 * Runs one user's settings journey against a local ApiServer on port 8765, with
 * HostApplication.oneGraph set for the class and reset after it. Methods run in name order and
 * share the static host: d1 and d2 change and restore the API URL, t1 saves settings, t2 deletes
 * the account, t3 therefore signs in another account, and t4 triggers the locale-change restart.
 * home() signs in on the first call and afterwards relaunches the app and waits for the home
 * screen. await turns the logic layer's Kotlin suspend calls into blocking calls.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import java.security.Permission;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import lib.logic.usecases.dev.DevUseCase;
import lib.logic.usecases.dev.models.DevModel;
import lib.repos.models.Data;
import lib.repos.models.Success;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.app.LPApplication;
import ru.zendavex.ui.DevMenuFragment;
import ru.zendavex.ui.LoginMainActivity;
import ru.zendavex.ui.SplashActivity;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.Settings;

/** The developer menu, account settings, deleting the account, the location fix, locale change, for one user (in this order: the developer menu logs out and back in, then the account is deleted). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {
    private static final String EMAIL = "dora@example.org", PASSWORD = "pw12345";
    private static ApiServer server;
    private static AppHost host;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); HostApplication.oneGraph = true; }

    @AfterClass public static void stopServer() { server.stop(); HostApplication.oneGraph = false; }

    private static AppHost home() throws Exception {
        if (host == null) return host = AppHost.signedIn(EMAIL, PASSWORD, "Dora");
        host = new AppHost().launch(); // the user opens the app again: signed in, it goes home
        // Waits up to 150 rounds of 100 ms, about 15 s, then settles 500 ms more whether or not
        // home appeared; callers check the screen themselves.
        for (int i = 0; i < 150 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        return host.settle(500);
    }

    private static AppHost signInAgain(AppHost host) {
        host.waitFor("login_btn_auth", 5000).tap("login_btn_auth").type("user_login", EMAIL).type("user_password", PASSWORD)
            .tap("login_auth_btn_ok");
        // Same 15 s wait as home(); after saving the URL, this sign-in goes through the login
        // screen's own fields.
        for (int i = 0; i < 150 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        return host.settle(500);
    }

    /** Runs a suspend call of the logic layer to its end. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object await(java.util.function.Function<kotlin.coroutines.Continuation, Object> call) throws Exception {
        // runBlocking hands its continuation to call, so a suspend function called from Java with
        // that continuation runs to its end and its result is returned.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.apply(cont));
    }

    @Test public void d1_hiddenTapsOpenTheDevMenu_aBadUrlIsRefused_aGoodOneIsKeptThroughLogout() throws Exception {
        BillingJobsTest.drawer(home(), R.id.home_drawer_my_profile);
        View dm = host.find("dm");
        // Eleven down and up pairs hit the hidden dm view at the same instant; afterwards the dev
        // menu must be found under its class name as the fragment tag.
        for (int i = 0; i < 11; i++) {
            long t = SystemClock.uptimeMillis();
            dm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            dm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        host.settle(1500);
        assertTrue(((UserHomeActivity) host.current()).getSupportFragmentManager().findFragmentByTag("ru.zendavex.ui.DevMenuFragment")
            instanceof DevMenuFragment);

        // A URL outside the accepted form is refused with a toast and nothing is saved, so the
        // last base URL stays null or empty.
        host.type("complain_text", "http://example.org/api/").tap("complain_btn_ok");
        assertEquals("Неверный формат URL", ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.getLastBaseUrl() == null || Settings.getLastBaseUrl().isEmpty());

        ListView presets = (ListView) host.find("complain_lv");
        // The first preset fills the field with a URL that contains the REFERRER resource followed
        // by /api/.
        presets.performItemClick(presets.getChildAt(0), 0, 0);
        String good = ((EditText) host.find("complain_text")).getText().toString();
        assertTrue(good.contains(host.current().getString(R.string.REFERRER) + "/api/"));
        host.tap("complain_btn_ok").settle(2000);
        assertTrue(host.current() instanceof LoginMainActivity); // saving logs out
        assertEquals(good, Settings.getLastBaseUrl());

        signInAgain(host);
        assertTrue(host.current() instanceof UserHomeActivity);
        assertEquals(good, Settings.getLastBaseUrl());
    }

    @Test public void d2_devUseCaseShowsAndSwitchesTheApiUrl() throws Exception {
        home();
        DevUseCase dev = LPApplication.getInstance().getLogicComponent().provideDevUseCase();
        Object model = await(c -> dev.getDevModel(c));
        assertTrue(model instanceof Success);
        DevModel m = ((Success<DevModel>) model).getValue();
        String url = m.getMainUrl();
        assertTrue(url.contains(host.current().getString(R.string.REFERRER) + "/api/"));
        assertEquals("Login", m.getTitle().get(0).getTitle());

        // The URL is switched to the local server and read back, then set back to the original so
        // the later tests keep their base URL.
        await(c -> dev.setDevData("http://localhost:8765/api/", c));
        assertEquals("http://localhost:8765/api/", ((Success<DevModel>) await(c -> dev.getDevModel(c))).getValue().getMainUrl());
        await(c -> dev.setDevData(url, c));
    }

    @Test public void t1_settingsRowsAreSavedToTheServer() throws Exception {
        BillingJobsTest.openSettings(home());
        JSONObject before = BillingJobsTest.serverProfile(EMAIL, PASSWORD);
        BillingJobsTest.settingsRow(host, R.id.mail_status, v -> true).performClick(); // e-mail notices of messages off
        BillingJobsTest.settingsRow(host, R.id.radio_sex_female, v -> true).performClick();
        host.settle(300).leave().comeBack().settle(1000); // the app saves the changed blocks when the user comes back
        JSONObject after = BillingJobsTest.serverProfile(EMAIL, PASSWORD);
        // Only bit 1 of emailnotify may change: a value of 7 before must read 6 after, with all
        // other bits kept.
        assertEquals(before.getJSONObject("settings").getInt("emailnotify") & ~1, after.getJSONObject("settings").getInt("emailnotify"));
        assertEquals(2, after.getInt("sex"));
    }

    @Test public void t2_deleteMyAccount() throws Exception {
        BillingJobsTest.openSettings(home());
        // The delete row is the one whose text equals the str_delete_account string.
        View delete = BillingJobsTest.settingsRow(host, R.id.text_group,
            v -> ((TextView) v).getText().toString().equals(host.current().getString(R.string.str_delete_account)));
        delete.performClick();
        host.settle(300);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !(host.current() instanceof LoginMainActivity); i++) host.settle(100);
        assertTrue(host.current() instanceof LoginMainActivity);

        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        JSONObject logon = c.get("a-logon?login=" + ServerClient.enc(EMAIL) + "&password=" + ServerClient.enc(PASSWORD));
        // A fresh session's logon with the old credentials must fail with a nonzero errno, proving
        // the server removed the account.
        assertTrue(logon.optInt("errno") != 0);
    }

    @Test public void t3_aLocationFixReachesTheServer() throws Exception {
        host = AppHost.signedIn("tess@example.org", PASSWORD, "Tess"); // the account above is deleted
        assertTrue(Settings.getSendUserLocationPermissionIsEnabled());
        Location fix = new Location("fused");
        fix.setLatitude(59.9343);
        fix.setLongitude(30.3351);
        // no Play services host here, so the fused provider never connects: the fix is handed to the app's listener as it would
        LPApplication.getInstance().getGeoLocation().onLocationChanged(fix);
        // After 1.5 s the server profile must hold both coordinates within 0.001 degrees.
        host.settle(1500);
        JSONObject profile = BillingJobsTest.serverProfile("tess@example.org", PASSWORD);
        assertEquals(59.9343, profile.getDouble("map_lat"), 0.001);
        assertEquals(30.3351, profile.getDouble("map_lon"), 0.001);
    }

    @Test public void t4_localeChangeRestartsTheAppThroughSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, which turns the receiver's process exit into a SecurityException;
        // every other permission check passes, so the rest of the test runs normally.
        System.setSecurityManager(new SecurityManager() { // the receiver ends the process: keep this JVM
            @Override public void checkPermission(Permission p) { }
            @Override public void checkPermission(Permission p, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The previous manager is restored in finally, so later tests run with it even if the
            // broadcast fails.
            System.setSecurityManager(before);
        }
        AlarmManager alarms = (AlarmManager) LPApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled as an alarm, and its PendingIntent's saved intent must target
        // SplashActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Opening that intent plays the alarm firing; after 3 s the app must have moved past the
        // splash screen.
        AppHost started = new AppHost().open(restart).settle(3000); // the alarm fires
        assertNotNull(started.current());
        assertFalse(started.current() instanceof SplashActivity);
    }
}
