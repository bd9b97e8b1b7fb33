/*
 * Drives the app through password recovery, social sign-in and account creation, end to end
 * against a local ApiServer that all tests of the class share. Each test resets the session with
 * boot(), steps through screens by view id names via AppHost, then checks both the screen reached
 * and what the server stored, read back through a separate ServerClient session. Accounts stay on
 * the server for the whole class, so every test registers its own e-mail. Name order fixes the run
 * order: a6, a6b, a7, a7b, r1, r1b, r2, r3.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.ToggleButton;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.app.LPApplication;
import ru.zendavex.ui.LoginCreateUserActivity;
import ru.zendavex.ui.LoginCreateUserActivity2;
import ru.zendavex.ui.LoginCreateUserLocationActivity;
import ru.zendavex.ui.LoginSocialAuthorizationActivity;
import ru.zendavex.ui.PasswordReminderMainActivity;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.Settings;
import ru.zendavex.view.SpinnerDatePickerDialog;

/** Password reminder, social sign-in page, registration, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationJobsTest {
    private static ApiServer server;
    /**
     * Each test instance takes the application of the Robolectric environment built for that test;
     * it is used for string resources and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses port 8765 for the whole class: the server starts before the first test and stops after
     * the last, so accounts made by one test are still there for the next.
     */
    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /**
     * A signed-out start as after a new process: LPApplication keeps the first instance of the JVM, so the
     * signed-in status and the session cookie a previous test left behind are dropped first.
     */
    private static AppHost boot() {
        // Cookies are cleared first and the status reset second, so the launch that follows finds
        // neither a session nor a signed-in state to resume.
        ru.zendavex.utill.LPCookieManager.getInstance().clearCookiesFromClientsAndPref();
        LPApplication.getInstance().setApplicationStatus(LPApplication.APP_STATUS_UNKNOWN);
        // The launcher counts as ready once the login_btn_auth view is found, within 15000 ms.
        return new AppHost().launch().waitFor("login_btn_auth", 15000);
    }

    private static AppHost until(AppHost host, Class<?> screen) {
        // Polls up to 150 times with 100 ms settles, about 15 s in all, while the current activity
        // is not of the given class. It returns the host even on timeout, so callers assert the
        // class themselves.
        for (int i = 0; i < 150 && !screen.isInstance(host.current()); i++) host.settle(100);
        return host;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", which then fails assertEquals
     * with a readable message.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    private String str(int id) { return app.getString(id); }

    /** The location device reports a fix, as the fused provider hands it to the app's listener. */
    private static void gpsFix(double lat, double lon) {
        // The fix is passed straight to the application's geo-location listener, so no system
        // location service is involved.
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        LPApplication.getInstance().getGeoLocation().onLocationChanged(l);
    }

    /** Fills the create-account form as a person does: text fields, the birthday picker, the look-for spinner. */
    private static AppHost fillForm(AppHost host, String email, String password, String name) {
        host.type("userCreateLogin", email).type("userCreatePassword", password).type("userCreateNickname", name)
            .tap("user_birthday");
        // The tap on user_birthday opened the date dialog, and the latest dialog Robolectric
        // records is that picker.
        SpinnerDatePickerDialog dlg = (SpinnerDatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 means May: the birthday set is 12 May 1995.
        dlg.getDatePicker().updateDate(1995, 4, 12);
        // Pressing the positive button is what hands the picked date to the form.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) host.find("look_for_gender")).setSelection(1); // woman seeking man
        // Settling lets the spinner's selection reach the form before the caller taps OK.
        return host.settle(100);
    }

    private static JSONObject myProfile(String login, String password) throws Exception {
        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        // Signs in on a fresh client with the login and password escaped for the query. errno 0 is
        // required before the profile of that session is read.
        assertEquals(0, c.get("a-logon?login=" + ServerClient.enc(login) + "&password=" + ServerClient.enc(password)).optInt("errno"));
        return c.get("a-myprofile");
    }

    @Test public void a6_forgottenPassword_codeFromTheMailThenNewPassword() throws Exception {
        new ServerClient(app).register("vera@example.org", "oldpass1", "Vera", 2);
        // Marks step two as done, so the sign-in after the new password ends on UserHomeActivity.
        // r3 clears this flag and reaches LoginCreateUserActivity2 instead.
        Settings.setCreateAccountStep2Completed(true);
        AppHost host = boot().tap("login_btn_auth").tap("login_auth_btn_pwd_remind")
            .type("reminder_login", "vera@example.org").tap("reminderBtn").waitFor("reminder_next_code", 5000);
        // The code is read from the server's reminder record for this login.
        host.type("reminder_next_code", server.reminderCode("vera@example.org")).tap("reminder_next_btn_ok")
            .waitFor("reminder_new_pwd1", 5000);
        host.type("reminder_new_pwd1", "newpass1").type("reminder_new_pwd2", "newpass1").tap("reminder_new_btn_ok");
        until(host, UserHomeActivity.class);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        // A separate sign-in with the new password proves the change, and the name shows the same
        // account was updated.
        assertEquals("Vera", myProfile("vera@example.org", "newpass1").optString("name"));
    }

    @Test public void a6b_shortOrWrongCodeIsRefused() throws Exception {
        new ServerClient(app).register("gleb@example.org", "oldpass1", "Gleb", 1);
        AppHost host = boot().tap("login_btn_auth").tap("login_auth_btn_pwd_remind")
            .type("reminder_login", "gleb@example.org").tap("reminderBtn").waitFor("reminder_next_code", 5000);
        // A two-character code is refused with the enter-code message.
        host.type("reminder_next_code", "12").tap("reminder_next_btn_ok");
        assertEquals(str(R.string.str_reminder_enter_code), toast());
        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        String wrong = server.reminderCode("gleb@example.org").equals("0000") ? "1111" : "0000";
        // The 2000 ms settle gives the server's check time to answer before the toast is read.
        host.type("reminder_next_code", wrong).tap("reminder_next_btn_ok").settle(2000);
        assertEquals(str(R.string.str_reminder_wrong_code), toast());
        // A refused code keeps the user on the reminder screen.
        assertTrue(host.current() instanceof PasswordReminderMainActivity);
    }

    @Test public void a7_socialPage_newProfileRegistersThroughTheForm() throws Exception {
        // boot() resets the session before the social screen is opened on top of the launcher.
        AppHost host = boot();
        // Nothing in the tree starts this screen: opened as its code expects (web sign-in of VK).
        host.open(new Intent(app, LoginSocialAuthorizationActivity.class)
            .putExtra(LoginSocialAuthorizationActivity.EXP_SOCIAL, LoginSocialAuthorizationActivity.VK_SOCIAL)
            .putExtra(LoginSocialAuthorizationActivity.EXP_USE_OLD_WEB_AUTH, true)).settle(2000);
        WebView web = (WebView) host.find("login_social_auth_webview");
        String page = shadowOf(web).getLastLoadedUrl();
        // The last URL loaded must be the server's VK web sign-in page, checked by its
        // /weblogin/vk suffix.
        assertTrue(page, page.endsWith("/weblogin/vk"));
        // The provider's page answers with a redirect; the WebView hands it to the screen's client.
        String redirect;
        // Redirects are not followed, so the Location header can be read; try-with-resources
        // closes the response.
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(page).build()).execute()) {
            redirect = r.header("Location");
        }
        // Passing the redirect to the screen's WebViewClient does what the WebView would do on
        // navigation.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        until(host.settle(500), LoginCreateUserActivity.class);
        assertEquals(LoginCreateUserActivity.class, host.current().getClass());

        // button1 is the id Android gives a dialog's positive button.
        host.type("userCreateNickname", "Lada").tap("user_birthday").type("year", "1994").tap("day").tap("button1"); // the birthday picker
        // Only the nickname and birthday are filled before OK; no e-mail or password is typed on
        // this path.
        host.tap("login_create_new_btn_ok");
        until(host, LoginCreateUserActivity2.class);
        assertEquals(LoginCreateUserActivity2.class, host.current().getClass());
        // The account service's user carries the nickname entered, showing the registration went
        // through this session.
        assertEquals("Lada", LPApplication.getInstance().getAccountService().getUser().name);
    }

    @Test public void a7b_socialTokenOfALinkedProfileSignsIn() throws Exception {
        ServerClient other = new ServerClient(app); // this profile was linked on another phone
        // The token and user id are bound to this client's session before it registers, so the
        // profile registered next is the one tied to vk-kira and 4242.
        other.get("a-oauth_token?osys=3&access_token=vk-kira&user_id=4242");
        other.get("a-register?name=Kira&pol=2&bday=1&bmonth=2&byear=1990&looksex=1&conditions=1");
        Settings.setCreateAccountStep2Completed(true);
        // With a token and user id in the extras there is no web page to go through; the test
        // expects Kira to be signed straight in.
        AppHost host = boot().open(new Intent(app, LoginSocialAuthorizationActivity.class)
            .putExtra(LoginSocialAuthorizationActivity.EXP_SOCIAL, LoginSocialAuthorizationActivity.VK_SOCIAL)
            .putExtra(LoginSocialAuthorizationActivity.EXP_TOKEN, "vk-kira")
            .putExtra(LoginSocialAuthorizationActivity.EXP_USER_ID, "4242"));
        until(host, UserHomeActivity.class);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        assertEquals("Kira", LPApplication.getInstance().getAccountService().getUser().name);
    }

    @Test public void r1_createAccount_takenLoginThenCaptchaThenSignedIn() throws Exception {
        new ServerClient(app).register("taken@example.org", "pw123456", "Taken", 2);
        AppHost host = boot().tap("login_btn_create_new");
        gpsFix(55.75, 37.62); // Moscow
        // The taken e-mail is tried first; 1500 ms gives the server time to reject it.
        fillForm(host, "taken@example.org", "secret123", "Olga").tap("login_create_new_btn_ok").settle(1500);
        assertEquals(str(R.string.err_registration_user_exists), toast());

        // Only the e-mail is retyped; the other fields keep what fillForm entered.
        host.type("userCreateLogin", "olga@example.org").tap("login_create_new_btn_ok").settle(1500);
        // The captcha comes up in a PopupWindow, fetched as the application's latest one.
        PopupWindow captcha = shadowOf(app).getLatestPopupWindow();
        assertNotNull(captcha);
        // Gives the popup more time before its content view is used.
        host.settle(1500);
        View popup = captcha.getContentView();
        ((EditText) popup.findViewById(R.id.activity_captcha_code)).setText(server.captchaText());
        popup.findViewById(R.id.activity_captcha_btn_ok).performClick();
        until(host, LoginCreateUserActivity2.class);
        assertEquals(LoginCreateUserActivity2.class, host.current().getClass());
        // Signing in with the retyped e-mail and the form's password proves which login the
        // account was made with.
        JSONObject me = myProfile("olga@example.org", "secret123");
        assertEquals("Olga", me.optString("name"));
        assertEquals(4400, me.optInt("city")); // placed by the GPS fix
    }

    @Test public void r1b_emptyOrShortFieldsAreRefused() {
        // OK on an empty form. Each later step fixes one field, so the toasts show the checks run
        // in this order: e-mail, e-mail format, password, name.
        AppHost host = boot().tap("login_btn_create_new").tap("login_create_new_btn_ok");
        assertEquals(str(R.string.err_registration_email_not_specified), toast());
        host.type("userCreateLogin", "no-at-sign").tap("login_create_new_btn_ok");
        assertEquals(str(R.string.err_registration_email_not_valid), toast());
        // A 5-character password fails the password check, while the 10-character one below passes
        // it.
        host.type("userCreateLogin", "ira@example.org").type("userCreatePassword", "short").tap("login_create_new_btn_ok");
        assertEquals(str(R.string.err_registration_pass_not_specified), toast());
        host.type("userCreatePassword", "longenough").tap("login_create_new_btn_ok");
        assertEquals(str(R.string.err_registration_name_not_specified), toast());
        // Every refusal keeps the form open.
        assertEquals(LoginCreateUserActivity.class, host.current().getClass());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the window is shown as on a phone (LEGACY graphics leave it GONE): its field drops its suggestions down
    @Test public void r2_noKnownCityNearby_choosePlaceFromSuggestions() throws Exception {
        AppHost host = boot().tap("login_btn_create_new");
        gpsFix(-33.87, 151.21); // far from every city the server knows
        fillForm(host, "nina@example.org", "secret123", "Nina").tap("login_create_new_btn_ok");
        until(host, LoginCreateUserLocationActivity.class);
        // OK before any place is chosen is refused.
        host.tap("login_enter_location_btn_ok");
        assertEquals(str(R.string.err_registration_location_not_specified), toast());

        // Only a prefix is typed; the place comes from the suggestions.
        host.type("location", "Kaza");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800)); // the field waits for a pause in typing
        // Allows 2500 ms for the suggestions to arrive and be shown.
        host.settle(2500);
        host.tap("text1"); // the first suggestion the field drops down (its window has the focus)
        host.tap("login_enter_location_btn_ok");
        until(host, UserHomeActivity.class);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        assertEquals(4802, myProfile("nina@example.org", "secret123").optInt("city")); // Kazan
    }

    @Test public void r3_importantInMeetingsIsSaved() throws Exception {
        new ServerClient(app).register("maya@example.org", "secret123", "Maya", 2);
        // Step two is not done, so the sign-in ends on LoginCreateUserActivity2, where the
        // important-in-meetings toggles are.
        Settings.setCreateAccountStep2Completed(false);
        AppHost host = boot().tap("login_btn_auth")
            .type("user_login", "maya@example.org").type("user_password", "secret123").tap("login_auth_btn_ok");
        until(host, LoginCreateUserActivity2.class);
        // The toggles are found by tag inside their container.
        View buttons = host.find("button_main_container");
        ((ToggleButton) buttons.findViewWithTag("important_thing_1")).setChecked(true);
        ((ToggleButton) buttons.findViewWithTag("important_thing_3")).setChecked(true);
        host.tap("login_create_new");
        until(host, UserHomeActivity.class);
        assertEquals(UserHomeActivity.class, host.current().getClass());
        // The saved choice is read from blocks.me of her profile. Toggle 1 counts 1 and toggle 3
        // counts 4, so 5 is expected.
        JSONObject me = myProfile("maya@example.org", "secret123").getJSONObject("blocks").getJSONObject("me");
        assertEquals(5, me.optInt("importantin_m")); // a woman picks what matters in a man: bits 1 and 3
    }
}
