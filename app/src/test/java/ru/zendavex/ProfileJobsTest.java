/*
 * Checks the signed-in user's own profile screen against the local ApiServer: header values, edits
 * to status, sought sex and questionnaire answers, then gifts, the map and the wallet. seed first
 * clears what earlier test classes left in the app's static state, then registers Pat and a second
 * user, Gina, who buys coins and sends Pat a gift, all once per class. myProfile signs in through
 * AppHost, opens the profile tab and passes the result to BillingJobsTest.closeTrialPaywall. Edits
 * reach the server when the profile is left, which leaveAndComeBack does by visiting the sticker
 * sets. mapShowsAndReturnsTo is also called from OtherUserJobsTest.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import apiserver.ApiServer;
import java.util.Locale;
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
import ru.zendavex.adapter.ExpGroupListAdapter;
import ru.zendavex.data.profile.ProfileAttrAbstract;
import ru.zendavex.data.profile.ProfileAttrOptionSingle;
import ru.zendavex.ui.MapViewFragment;
import ru.zendavex.ui.MyGiftsFragment;
import ru.zendavex.ui.MyProfileFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.ui.WalletFragment;
import ru.zendavex.utill.MercatorHelper;

/** The own profile hub, its edits saved through UserHomeActivity.saveProfileSync, gifts, map, wallet. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest {
    /**
     * Pat's credentials, used both to register him and to sign in to the app.
     */
    private static final String EMAIL = "pat@example.org", PASSWORD = "pw12345";
    private static ApiServer server;
    /**
     * me is Pat's server client and gina the gift sender's; a non-null me marks that seeding has
     * run.
     */
    private static ServerClient me, gina;
    private static String myLogin;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    /** Seeds the accounts through the server's endpoints, once per class (the application exists only inside a test). */
    private static void seed() throws Exception {
        if (me != null) return;
        // freshDevice runs first, so the app meets this class's server without a session left from
        // another class.
        freshDevice();
        me = new ServerClient(RuntimeEnvironment.getApplication());
        me.register(EMAIL, PASSWORD, "Pat", 1);
        myLogin = me.get("a-myprofile").getString("login");
        // Gives Pat a map position on the server, so his profile has one for the map tests.
        me.get("a-mappos?lat=55.75&lon=37.61");
        // Gina tops up her wallet (her own purchase) and sends Pat a rose.
        gina = new ServerClient(RuntimeEnvironment.getApplication());
        gina.register("gina@example.org", "pw12345", "Gina", 2);
        // Gina buys coins first; the gift below is paid from them. Each purchase uses its own
        // token.
        gina.get("a-mapi_payment?product=coins_100&token=gina-1");
        // The seed fails unless errno is 0. The gift makes p1 show 1 gift and p5 list Gina as its
        // sender.
        assertEquals(0, gina.get("a-mapi_payment?service=gift&login=" + myLogin + "&id=1&comment=Hi").getInt("errno"));
    }

    @AfterClass public static void stopServer() { server.stop(); }

    private static AppHost myProfile() throws Exception {
        seed();
        // The profile tab is tapped first, and closeTrialPaywall is applied to the host
        // afterwards.
        AppHost host = BillingJobsTest.closeTrialPaywall(AppHost.signedIn(EMAIL, PASSWORD, "Pat").tap("home_bottom_my_profile"));
        // Waits up to 5 s for the header, then 1.5 s more for the profile to fill in.
        return host.waitFor("profile_header_name", 5000).settle(1500);
    }

    private static String text(AppHost host, String id) { return ((TextView) host.find(id)).getText().toString(); }

    private static UserHomeActivity home(AppHost host) { return (UserHomeActivity) host.current(); }

    /** Leaves the profile for the sticker sets and comes back: the profile saves what changed, then reloads. */
    private static void leaveAndComeBack(AppHost host) {
        // Scrolls until the sticker entry shows, opens the sticker sets, and waits up to 3 s for
        // their list and again for the header on return; the last 3 s cover the save and the
        // reload.
        host.swipeUpTo("stickers", "profile").tap("stickers").waitFor("sticker_set_list", 3000).back().waitFor("profile_header_name", 3000).settle(3000);
    }

    /**
     * What an earlier test class left in the app's static state (its signed-in user, session cookie and
     * unsaved edits, all of a server that is gone) is cleared as a fresh install would have it.
     */
    static void freshDevice() {
        ru.zendavex.app.LPApplication app = ru.zendavex.app.LPApplication.getInstance();
        // Pending HTTP requests are cancelled first, so none of them completes after the state is
        // reset.
        app.getAccountService().cancelAllHttpRequests();
        app.stopLongPollingClientService();
        app.setApplicationStatus(ru.zendavex.app.LPApplication.APP_STATUS_INIT);
        // Cookies are cleared both in the in-memory store and in the preferences file named by
        // COOKIE_PREF; commit writes the cleared file before returning.
        ru.zendavex.utill.LPCookieManager.getInstance().getCookieStore().removeAll();
        RuntimeEnvironment.getApplication().getSharedPreferences(ru.zendavex.utill.LPCookieManager.COOKIE_PREF, 0).edit().clear().commit();
        ru.zendavex.utill.Settings.setLoggedIn(false);
        // The remembered login and password are blanked along with the logged-in flag, so nothing
        // signs in again by itself.
        ru.zendavex.utill.Settings.setLastUserLogin("");
        ru.zendavex.utill.Settings.setLastUserPassword("");
        // Unsaved profile edits are dropped, so the next profile screen does not send them on
        // leaving.
        app.setProfileIsChanged(false);
        ru.zendavex.app.LPApplication.clearDBandMaps();
    }

    /** Opens the drawer with the toolbar's drawer button and taps its entry [id]. */
    static AppHost tapInDrawer(AppHost host, String id) {
        // Every ImageButton child of the toolbar is clicked; the drawer button is one of them.
        android.view.ViewGroup bar = (android.view.ViewGroup) host.find("home_toolbar");
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        host.pass(1000);
        // The drawer's slide is drawn frame by frame, which does not happen here: its entry is tapped as it stands.
        host.current().findViewById(host.current().getResources().getIdentifier(id, "id", host.current().getPackageName())).performClick();
        // The paywall can show again after a drawer entry, so it is closed here before the host is
        // returned.
        return BillingJobsTest.closeTrialPaywall(host.settle(500));
    }

    @Test public void p1_profileHubShowsMyNamePlaceGiftsAndQuestionnaire() throws Exception {
        AppHost host = myProfile();
        assertTrue(UserHomeActivity.fragment instanceof MyProfileFragment);
        assertEquals("Pat, 31", text(host, "profile_header_name"));
        assertEquals("Moscow", text(host, "profile_header_city"));
        // The one gift Gina sent in seed.
        assertEquals("1 gift", text(host, "count_gifts"));
        assertNotNull(host.find("meet"));
    }

    @Test public void p2_statusAndLookingForReachTheServer() throws Exception {
        AppHost host = myProfile().tap("status_container");
        // The status field opens after the tap on its container, and the typed text stays unsaved
        // until the profile is left.
        host.type("status", "Out for a walk");
        host.back(); // the keyboard closes
        // radio_male sets the sex Pat looks for, which the server keeps in the meet block as
        // m_pol.
        host.tap("radio_male");
        leaveAndComeBack(host);
        JSONObject prof = me.get("a-myprofile");
        assertEquals("Out for a walk", prof.getString("status"));
        // m_pol is compared as a string, so a number or a text value both pass.
        assertEquals("3", prof.getJSONObject("blocks").getJSONObject("meet").get("m_pol").toString());
        // After the reload the field shows the status that the server returned.
        assertEquals("Out for a walk", text(host, "status"));
    }

    @Test public void p3_questionnaireAnswerReachesTheServer() throws Exception {
        AppHost host = myProfile();
        ExpandableListView list = (ExpandableListView) host.find("meet");
        ExpGroupListAdapter adapter = (ExpGroupListAdapter) list.getExpandableListAdapter();
        int group = -1;
        // Picks the first group whose class is exactly ProfileAttrOptionSingle (getClass excludes
        // subclasses) and that has no free-text other; group stays -1 when none exists.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (group < 0 && adapter.getGroup(i).getClass() == ProfileAttrOptionSingle.class
                    && !((ProfileAttrOptionSingle) adapter.getGroup(i)).isOther()) group = i;
        assertTrue(group >= 0);
        list.expandGroup(group);
        host.settle(300);
        ProfileAttrOptionSingle attr = (ProfileAttrOptionSingle) adapter.getGroup(group);
        // getChildView builds option 1's row on its own, with no convertView, and its entry_data
        // view takes the click as the shown row would.
        View option = adapter.getChildView(group, 1, false, null, list);
        option.findViewById(com.sirenapp.app.R.id.entry_data).performClick();
        // A marital status picked, then tapped again to clear it.
        int marr = groupOf(adapter, "marr");
        list.expandGroup(marr);
        host.settle(300);
        // The row is rebuilt for each click, so the second click acts on the state the first one
        // left.
        adapter.getChildView(marr, 1, false, null, list).findViewById(com.sirenapp.app.R.id.entry_data).performClick();
        adapter.getChildView(marr, 1, false, null, list).findViewById(com.sirenapp.app.R.id.entry_data).performClick();
        leaveAndComeBack(host);
        // The answer is read from the block named by the attribute's parentBlockName and compared
        // with the key of the option at index 1.
        JSONObject me1 = me.get("a-myprofile").getJSONObject("blocks").getJSONObject(attr.parentBlockName);
        assertEquals(attr.getElements()[1].key, me1.get(attr.name).toString());
        assertEquals("the cleared status is saved as none", 0, me.get("a-myprofile").getJSONObject("blocks").getJSONObject("me").getInt("marr"));
    }

    /** An answer with a free-text "other" (occupation; its text exists only on the server, this screen has no field for it). */
    @Test public void p3b_occupationWithOtherSavedAndShownAgain() throws Exception {
        seed();
        // Before the app loads the profile, the server is given occupation 1 with the other text
        // Painter.
        me.get("a-edit/prof-me?activity=1&activityo=Painter");
        AppHost host = myProfile();
        ExpandableListView list = (ExpandableListView) host.find("meet");
        ExpGroupListAdapter adapter = (ExpGroupListAdapter) list.getExpandableListAdapter();
        list.expandGroup(groupOf(adapter, "activity"));
        host.settle(300);
        // Option 1 is picked in the app; afterwards the server holds value 2 and still keeps the
        // other text, which the app does not edit.
        adapter.getChildView(groupOf(adapter, "activity"), 1, false, null, list).findViewById(com.sirenapp.app.R.id.entry_data).performClick();
        leaveAndComeBack(host);
        JSONObject activity = me.get("a-myprofile").getJSONObject("blocks").getJSONObject("me").getJSONObject("activity");
        assertEquals(2, activity.getInt("value"));
        assertEquals("Painter", activity.getString("other"));
        // The list and its adapter are fetched again, because the profile reloaded after
        // leaveAndComeBack.
        list = (ExpandableListView) host.find("meet");
        adapter = (ExpGroupListAdapter) list.getExpandableListAdapter();
        int group = groupOf(adapter, "activity");
        // The Boolean in the pair for option 1 is true once that option is the chosen one.
        assertTrue(((android.util.Pair<String, Boolean>) adapter.getChild(group, 1)).second);
        View row = adapter.getGroupView(group, false, null, list);
        // The group row shows the option's label and the other text joined by a comma.
        assertEquals("Employee, Painter", ((TextView) row.findViewById(com.sirenapp.app.R.id.view_user_profile_attribut_value)).getText().toString());
    }

    private static int groupOf(ExpGroupListAdapter adapter, String name) {
        // A linear search by name; it returns -1 when the name is missing.
        for (int i = 0; i < adapter.getGroupCount(); i++) if (((ProfileAttrAbstract) adapter.getGroup(i)).name.equals(name)) return i;
        return -1;
    }

    @Test public void p4_ownLocationOpensTheMap() throws Exception {
        // The flag is reset in finally, so p4b and later tests see a phone without the services.
        PlayServicesHost.installed = true; // a phone with Google Play services
        try {
            AppHost host = myProfile().tap("profile_header_location").settle(1000);
            assertTrue(UserHomeActivity.fragment instanceof MapViewFragment);
            // The user is Pat as the account service holds him, with his map_x and map_y.
            mapShowsAndReturnsTo(host, ru.zendavex.app.LPApplication.getInstance().getAccountService().getUser());
        } finally {
            PlayServicesHost.installed = false;
        }
    }

    @Test public void p4b_withoutPlayServicesTheMapIsAnError() throws Exception {
        AppHost host = myProfile().tap("profile_header_location").settle(1000);
        assertTrue(UserHomeActivity.fragment instanceof MapViewFragment);
        // Without the services the map screen still opens, but shows this toast.
        assertEquals("Google Play services are not installed", ShadowToast.getTextOfLatestToast());
        // No camera line in the screen text means the map was never set up.
        assertFalse(host.screen().contains("camera "));
    }

    /**
     * The open map looks at [user]'s place (the fragment converts map_x/map_y at zoom 20) with a marker of
     * the user's name; after a drag, "My location" in the toolbar brings the camera back.
     */
    static void mapShowsAndReturnsTo(AppHost host, ru.zendavex.data.user.AbstractUser user) {
        // Converts the stored pixel coordinates at zoom 20 back to latitude and longitude; x is
        // printed first and y second below.
        PointF p = MercatorHelper.fromPixelToLatLng(user.map_x, user.map_y, 20f);
        // host.screen() is expected to hold lines in this form, with five decimals and Locale.US
        // so the decimal separator is a dot; the camera zoom is 17.
        String camera = String.format(Locale.US, "camera %.5f, %.5f zoom 17.0", (double) p.x, (double) p.y);
        String marker = String.format(Locale.US, "%s %.5f, %.5f", user.name, (double) p.x, (double) p.y);
        // The screen text is the failure message, so a failing run shows what the map printed.
        assertTrue(host.screen(), host.screen().contains(camera) && host.screen().contains(marker));
        View map = host.find("map_container");
        long t = android.os.SystemClock.uptimeMillis();
        // Down at (300, 300), then move and up at (200, 200), all stamped at time t: a drag of 100
        // pixels on each axis.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], e[1], 0));
        assertFalse("the drag moved the camera", host.settle(100).screen().contains(camera));
        Toolbar bar = ((MapViewFragment) UserHomeActivity.fragment).getRoot().findViewById(com.sirenapp.app.R.id.toolbar);
        // performIdentifierAction runs the MENU_ID_MAPS item as a tap would and returns true when
        // the item is handled.
        assertTrue(bar.getMenu().performIdentifierAction(MapViewFragment.MENU_ID_MAPS, 0));
        // My location brings back exactly the camera line checked before the drag.
        assertTrue(host.settle(300).screen().contains(camera));
    }

    @Test public void p5_receivedGiftsListShowsTheSender() throws Exception {
        AppHost host = myProfile().tap("all_gifts_container").settle(2000);
        assertTrue(UserHomeActivity.fragment instanceof MyGiftsFragment);
        ListView gifts = (ListView) host.find("gifts");
        // Counts the wrapped adapter, because the endless adapter's own count can include its
        // loading row.
        assertEquals(1, ((com.commonsware.cwac.endless.LPEndlessAdapter) gifts.getAdapter()).getWrappedAdapter().getCount());
        assertTrue(host.screen().contains("Gina"));
    }

    @Test public void p6_walletShowsTheBalance() throws Exception {
        seed();
        // Pat buys 100 coins before the profile loads; the token pat-1 differs from Gina's.
        me.get("a-mapi_payment?product=coins_100&token=pat-1");
        AppHost host = myProfile();
        assertEquals("100 coins", text(host, "wallet_amount"));
        // The wallet screen is reached through the drawer, not through the amount shown in the
        // profile.
        tapInDrawer(host, "home_drawer_wallet");
        assertTrue(UserHomeActivity.fragment instanceof WalletFragment);
    }
}
