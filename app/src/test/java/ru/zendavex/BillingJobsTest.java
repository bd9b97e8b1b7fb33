/*
 * Walks signed-in users through the billing screens under Robolectric against a local ApiServer,
 * checking each step both on screen and in the profile the server returns to a separate session.
 * The tests run in name order and share one static AppHost, so each depends on what earlier ones
 * left: a refuses a switch before any premium, b completes a purchase, and e then expects that
 * switch to work. Helpers open the drawer, find settings rows even inside folded groups, and reach
 * views that live in a dialog's own window.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import apiserver.ApiServer;
import com.android.vending.billing.PlayBillingService;
import com.sirenapp.app.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONObject;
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
import ru.zendavex.data.LPResponse;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;
import ru.zendavex.utill.FireBaseRemoteConfigHelper;
import ru.zendavex.utill.Settings;

/**
 * Billing for one user (in this order: the refusal of a premium-only switch before the purchase; the purchase first to connect to the store,
 * since Robolectric drops the billing client's receivers when a test ends): premium through the Play Store stand-in (unpaid unless the test
 * pays), cancelling the card subscription, premium-only switches, older payment calls; last, the trial paywall for a second user.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingJobsTest {
    /**
     * One account serves every test up to g, so the server keeps its state from test to test.
     */
    private static final String EMAIL = "bella@example.org", PASSWORD = "pw12345";
    private static ApiServer server;
    /**
     * Null until the first home() call; g replaces it with a second user's host.
     */
    private static AppHost host;

    /**
     * The server starts once for the whole class, and oneGraph stays on until stopServer turns it
     * off again.
     */
    @BeforeClass public static void startServer() { server = ApiServer.start(8765); HostApplication.oneGraph = true; }

    @AfterClass public static void stopServer() { server.stop(); HostApplication.oneGraph = false; }

    private static AppHost home() throws Exception {
        // The first call signs in and creates the shared host; every later call relaunches the app
        // instead.
        if (host == null) return host = AppHost.signedIn(EMAIL, PASSWORD, "Bella");
        host = new AppHost().launch(); // the user opens the app again: signed in, it goes home
        // Polls for up to 150 × 100 ms = 15 s until the home activity is current; if it never
        // appears, the method still returns and the first lookup that follows fails.
        for (int i = 0; i < 150 && !(host.current() instanceof UserHomeActivity); i++) host.settle(100);
        return host.settle(500);
    }

    /** Every Nth page view offers a user without premium the trial paywall: the user closes it, back on the page. */
    static AppHost closeTrialPaywall(AppHost host) {
        // Taps back only when the trial button is on screen; otherwise it returns the host
        // unchanged.
        return host.find("btn_buy_premium_trial") == null ? host : host.tap("btn_back");
    }

    /** The user's profile as the server has it (a second session signs in). */
    static JSONObject serverProfile(String email, String password) throws Exception {
        // A fresh client with its own session, so the profile comes from the server rather than
        // from the app's cached user.
        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        c.get("a-logon?login=" + ServerClient.enc(email) + "&password=" + ServerClient.enc(password));
        return c.get("a-myprofile");
    }

    /** Opens Settings from the drawer as the user does. */
    static AppHost openSettings(AppHost host) { return drawer(host, R.id.home_drawer_settings); }

    /** Opens the drawer and taps [item], as the user does. */
    static AppHost drawer(AppHost host, int item) {
        ((DrawerLayout) host.current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, so a short settle is enough before the item can be
        // clicked.
        host.settle(300).current().findViewById(item).performClick();
        return host.settle(1500);
    }

    /** A settings row's view with [id] passing [ok]; opens its group first when it is folded. */
    static View settingsRow(AppHost host, int id, Predicate<View> ok) {
        ViewGroup list = host.current().findViewById(R.id.my_profile_personal_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // An id can occur in more than one row, so every match in the row is collected and the
            // first one that passes ok and is visible up to the row wins.
            for (View v : all(row, id)) {
                if (!ok.test(v) || !shownWithin(v, row)) continue;
                // A match inside a hidden row counts, because shownWithin stops before the row
                // itself; clicking the row before it opens the group so the view can be clicked.
                if (row.getVisibility() != View.VISIBLE) list.getChildAt(i - 1).performClick();
                host.settle(300);
                return v;
            }
        }
        throw new AssertionError("no settings row with " + host.current().getResources().getResourceEntryName(id));
    }

    private static boolean shownWithin(View v, View row) {
        // Walks up the parents until it reaches row, which is safe because all() returns only
        // descendants of row.
        for (View p = v; p != row; p = (View) p.getParent()) if (p.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    private static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) out.add(v);
        // Depth-first and in tree order, including v itself, so the first match in the list is the
        // one nearest the top of the layout.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    private static View inDialog(Fragment f, int id) {
        // Dialog views live in the dialog's window, so findViewById on the activity would not find
        // them.
        return ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(id);
    }

    @Test public void a_b4_withoutPremiumLocationOffIsRefused() throws Exception {
        openSettings(home());
        // Picks whichever toggle with this id is on; for a user without premium, tapping it must
        // bring the premium-required toast and leave both the switch and the stored setting on.
        CompoundButton sendLocation = (CompoundButton) settingsRow(host, R.id.toggle_invisible_mode, v -> ((CompoundButton) v).isChecked());
        sendLocation.performClick();
        host.settle(1000);
        assertEquals(host.current().getString(R.string.err_elite_required), ShadowToast.getTextOfLatestToast());
        assertTrue(sendLocation.isChecked());
        assertTrue(Settings.getSendUserLocationPermissionIsEnabled());
    }

    @Test public void b_b1_buyPremiumFromMyProfile_unpaidChangesNothing_paidIsRecorded() throws Exception {
        // Taken before the UI so the test itself can complete the purchase after the app's own
        // attempt is left unpaid.
        PlayBillingService store = PlayBillingService.get(RuntimeEnvironment.getApplication());
        drawer(home(), R.id.home_drawer_my_profile).tap("button_premium").settle(3000);
        Fragment dialog = null;
        for (Fragment f : ((UserHomeActivity) host.current()).getSupportFragmentManager().getFragments())
            if (f instanceof BuyPremiumDialogFragment) dialog = f;
        assertNotNull(dialog);
        assertNotNull(inDialog(dialog, R.id.view_buy_premium_2).getTag()); // the store's month plan on the middle card

        inDialog(dialog, R.id.buy_vip_button).performClick();
        host.settle(2000);
        assertTrue(dialog.isAdded()); // the purchase sheet ended unpaid
        // Read through a second session: elite 0 shows that the unpaid attempt recorded nothing on
        // the server.
        assertEquals(0, serverProfile(EMAIL, PASSWORD).optInt("elite"));

        // The token returned identifies the purchase; after it, the app should close the dialog,
        // record elite on the server and acknowledge the token in the store.
        String token = store.purchase("premium_account_for_month"); // the user pays in the store
        host.settle(4000);
        assertFalse(dialog.isAdded());
        assertEquals(1, serverProfile(EMAIL, PASSWORD).optInt("elite"));
        assertTrue(store.isAcknowledged(token));
        host.leave().comeBack().settle(1000).leave().comeBack().settle(1000); // the app saves pending edits, then reloads the profile on return
        assertTrue(LPApplication.getInstance().getAccountService().getUser().isStar);
    }

    @Test public void d_b3_cancelCardPremiumInSettings() throws Exception {
        openSettings(home());
        // The card subscription must already be on the server, or there is no row to cancel.
        assertNotNull(serverProfile(EMAIL, PASSWORD).optJSONObject("card_subscr"));
        // Of the text_group views, it picks the one whose parent also holds the unsubscribe text.
        View cancel = settingsRow(host, R.id.text_group, v -> ((View) v.getParent()).findViewById(R.id.unsubscribe_text) != null);
        cancel.performClick();
        host.settle(2000);
        assertEquals(host.current().getString(R.string.str_my_profile_system_row_names_unsubscribe_premium_from_cc_success),
            ShadowToast.getTextOfLatestToast());
        assertEquals(null, serverProfile(EMAIL, PASSWORD).optJSONObject("card_subscr"));
    }

    @Test public void e_b4_withPremiumLocationOffAndInvisibleWork() throws Exception {
        openSettings(home());
        // Any visible match will do here; after b's purchase the toggle starts on and must turn
        // off, with the stored setting following it.
        CompoundButton sendLocation = (CompoundButton) settingsRow(host, R.id.toggle_invisible_mode, v -> true);
        assertTrue(sendLocation.isChecked());
        sendLocation.performClick();
        host.settle(500);
        assertFalse(sendLocation.isChecked());
        assertFalse(Settings.getSendUserLocationPermissionIsEnabled());
        // the invisible-mode row is hidden in the tree (GONE): the call behind it
        assertTrue(LPApplication.getInstance().getAccountService().setInvisible(true).ok);
        // The server profile confirms the call was stored, and not just answered with ok.
        assertEquals(1, serverProfile(EMAIL, PASSWORD).optInt("invisible"));
    }

    @Test public void f_b5_olderPaymentCalls() throws Exception {
        // Called only to make sure a session is signed in; these calls go straight to
        // AccountService without the UI.
        home();
        ru.zendavex.backend.AccountService account = LPApplication.getInstance().getAccountService();
        LPResponse phone = account.requestPaymentWithPhoneNumber("+7 912 345-67-89", "100", "elite", null);
        assertTrue(phone.ok);
        // Same amount and plan as the accepted call, so only the number differs.
        assertFalse(account.requestPaymentWithPhoneNumber("12", "100", "elite", null).ok); // the server refuses a bad number
        assertTrue(account.requestFreePremium().ok);
        assertFalse(account.requestFreePremium().ok); // only once
        assertTrue(account.sendStatistics("open_paywall").ok);
    }

    /** The trial paywall for a user without premium (Bella has it by now): pages opened from the bottom menu, the paywall at the remote config's count. */
    @Test public void g_b2_trialPaywallOpensOnPageViews() throws Exception {
        // A new user without premium; this replaces the shared host, which is why g has to run
        // last.
        host = AppHost.signedIn("tina@example.org", PASSWORD, "Tina");
        // Alternates two bottom tabs for at most ten taps, stopping early if the paywall appears;
        // with views first, the tenth tap (i = 9) lands on messages.
        for (int i = 0; i < 10 && host.find("btn_buy_premium_trial") == null; i++) host.tap(i % 2 == 0 ? "home_bottom_views" : "home_bottom_messages").settle(1000);
        // The counter stored under the remote config's key must read exactly 10, so the paywall
        // did not appear earlier.
        assertEquals(10, Settings.getPageViewCount(FireBaseRemoteConfigHelper.TRIAL_POPUP_CLICK_COUNT_KEY)); // not before the count
        host.settle(3000);
        View buy = host.find("btn_buy_premium_trial");
        // On failure, the message shows the current screen.
        assertNotNull(host.screen(), buy);
        // On failure, the message shows the latest toast, which explains why the trial plan did
        // not load.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), buy.isEnabled()); // the store's trial plan is loaded
        buy.performClick();
        host.settle(2000);
        assertNotNull(host.find("btn_buy_premium_trial")); // unpaid: the paywall stays
        // Moves the main looper's clock forward six seconds, so the post delayed by five seconds
        // runs and the button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // "not now" shows after five seconds
        host.tap("btn_trial_not_now");
        assertEquals(null, host.find("btn_buy_premium_trial"));
        // The bottom menu being found shows the user is back on a home page.
        assertNotNull(host.find("home_bottom_menu")); // back on the page
    }
}
