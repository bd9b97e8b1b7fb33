/*
 * Exercises the home screen's people search against the local ApiServer: the photo grid and its
 * paging, the faces gallery, the sex and age filters, dating cards with likes and skips, a
 * campaign link, and the people-near-me section. seed registers four women once per class, each
 * with a photo, and keeps their clients in the women map by name, so tests can ask the server what
 * each one sees. Most tests then sign in as Boris through AppHost. Tests run in name order and
 * leave their changes on the server, so the age filter widened in s2 and the users added in s1c,
 * s3 and sx are there for every later test. findText and waitForText search the shown view tree by
 * text prefix, and other test classes reuse them.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import com.commonsware.cwac.endless.LPEndlessAdapter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowAlertDialog;
import ru.zendavex.adapter.GridSectionAdapter;
import ru.zendavex.app.LPApplication;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.CampaignSearchFragment;
import ru.zendavex.ui.DatingsFragment;
import ru.zendavex.ui.OtherUserProfileFragment;
import ru.zendavex.ui.SearchFragment;
import ru.zendavex.ui.SearchSettingsFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.view.HorizontalListView;

/** Search grid, filters, dating cards, campaign search; from the home screen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {
    private static ApiServer server;
    /**
     * The women's server clients by name; s3 adds Nina, and s3 and s3b look women up by the name
     * on a card. A non-empty map marks that seeding has run.
     */
    private static final Map<String, ServerClient> women = new HashMap<>();

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Women with a photo each, registered and uploading as their own phones would. */
    static void seed() throws Exception {
        // Runs once per class, because the map is filled during the first seed.
        if (!women.isEmpty()) return;
        String[] names = {"Anna", "Vera", "Olga"};
        // Each colour is uploaded for the name at the same index.
        int[] colours = {0xCC3333, 0x33CC33, 0x3333CC};
        for (int i = 0; i < names.length; i++) {
            ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
            // The login is built from the lowercased name, so each woman has her own account.
            c.register("s." + names[i].toLowerCase() + "@example.org", "pw12345", names[i], 2);
            c.uploadPhoto(colours[i]);
            women.put(names[i], c);
        }
        // Katya is 25: younger than Boris's search (his age -5 .. +5) until he widens it.
        ServerClient katya = new ServerClient(RuntimeEnvironment.getApplication());
        // Katya is registered with a raw a-register call, so her birth year can differ from the
        // others'.
        katya.get("a-register?login=s.katya%40example.org&password=pw12345&name=Katya&pol=2&bday=12&bmonth=5&byear=2001"
            + "&looksex=1&conditions=1&country=3159&region=4312&city=4400");
        katya.uploadPhoto(0xCCCC33);
        women.put("Katya", katya);
        Thread.sleep(2500); // the server's moderation passes the photos
        // Vera puts her photo into the faces gallery.
        JSONObject veraPhotos = women.get("Vera").get("a-myalbum");
        // Vera's first photo id, taken from a-myalbum, is sent with a-upnotify; s1b expects this
        // to make her the gallery's only face.
        women.get("Vera").get("a-upnotify?notice=Hello&image=" + veraPhotos.getJSONArray("foto").getJSONObject(0).getLong("id"));
    }

    /** The first shown TextView whose text starts with [text]. */
    static TextView findText(AppHost host, String text) {
        // Null when no activity is current; otherwise the search starts at the window's decor
        // view.
        return host.current() == null ? null : findText(host.current().getWindow().getDecorView(), text);
    }

    private static TextView findText(View v, String text) {
        // A hidden view ends the search of its whole subtree, since isShown is also false for
        // every child of a hidden view.
        if (!v.isShown()) return null;
        // Matches by prefix, so Anna also finds "Anna, 31"; the depth-first walk returns the first
        // match in child order.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView waitForText(AppHost host, String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        TextView t;
        while ((t = findText(host, text)) == null && System.currentTimeMillis() < end) host.settle(100);
        return t;
    }

    @Test public void s1_searchGridShowsPeople_andATapOpensTheProfile() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        TextView anna = waitForText(host, "Anna", 15000);
        assertNotNull("Anna in the search grid", anna);
        // The same path from the name to its photo as in OtherUserJobsTest: the row's first child,
        // then that child's first child.
        View photo = ((ViewGroup) ((ViewGroup) anna.getParent()).getChildAt(0)).getChildAt(0);
        photo.performClick();
        host.settle(2000);
        assertTrue(UserHomeActivity.fragment instanceof OtherUserProfileFragment);
    }

    private static String myLogin() { return LPApplication.getInstance().getAccountService().getUser().login; }

    /** Igor's profile says he looks for men: the grid shows Pavel and none of the women. */
    @Test public void s1c_theSexSoughtInTheProfileIsSearched() throws Exception {
        seed();
        ServerClient pavel = new ServerClient(RuntimeEnvironment.getApplication());
        pavel.register("s.pavel@example.org", "pw12345", "Pavel", 1);
        pavel.uploadPhoto(0x33CCCC);
        Thread.sleep(2500); // the server's moderation passes the photo
        // Igor is registered with a raw a-register call, which sets the sex he looks for through
        // looksex.
        new ServerClient(RuntimeEnvironment.getApplication()).get("a-register?login=s.igor%40example.org&password=pw12345&name=Igor&pol=1"
            + "&bday=12&bmonth=5&byear=1995&looksex=1&conditions=1&country=3159&region=4312&city=4400");
        AppHost host = AppHost.signedIn("s.igor@example.org", "pw12345", "Igor");
        assertNotNull("Pavel in the search grid", waitForText(host, "Pavel", 15000));
        // Checked after Pavel is on screen, so the first page has loaded and a woman would already
        // show.
        assertNull(findText(host, "Anna"));
    }

    @Test public void s2_widerAgeFilterIsSavedAndUsedByTheNextSearch() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        assertNotNull(waitForText(host, "Anna", 15000));
        // Checked only after Anna is on screen, so Katya's absence is not just a page that has not
        // loaded yet.
        assertNull("Katya (25) is younger than the search", findText(host, "Katya"));

        // MENU_ID_SEARCH is the toolbar action that opens the search settings.
        host.current().findViewById(SearchFragment.MENU_ID_SEARCH).performClick();
        host.settle(500);
        assertTrue(UserHomeActivity.fragment instanceof SearchSettingsFragment);
        host.tap("bage_layout");
        NumberPicker from = (NumberPicker) host.find("bage_view");
        int old = from.getValue();
        from.setValue(20); // the wheel turned to 20
        // setValue alone does not call the listener, so the shadow's recorded listener is called
        // by hand with the old and new values, as a turned wheel would call it.
        shadowOf(from).getOnValueChangeListener().onValueChange(from, old, 20);
        // Apply saves the filter on the server and runs a new search with it.
        host.tap("btn_apply");

        assertNotNull("the next search finds Katya", waitForText(host, "Katya", 10000));
        // The saved filter is read through Anna's view of Boris's page, whose meet block holds
        // m_bage.
        JSONObject meet = women.get("Anna").get("a-page?login=" + myLogin()).getJSONObject("blocks").getJSONObject("meet");
        assertEquals(20, meet.getInt("m_bage"));
    }

    /** Swipes the drawer open and taps [id] in it. */
    static void openDrawerEntry(AppHost host, String id) {
        ((DrawerLayout) host.find("drawer_layout")).openDrawer(GravityCompat.START, false);
        host.settle(300).tap(id);
    }

    /** The name on the dating card shown. */
    private static String card(AppHost host) { return ((TextView) host.find("action_bar_user_name_status_row")).getText().toString(); }

    /** The like shows the next card; on the last card of the batch, the next search brings Nina, who came after it. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // her photo is checked in the screen's pixels
    @Test public void s3_likeOnADatingCardRecordsItAndShowsTheNext() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        openDrawerEntry(host, "home_drawer_datings");
        assertTrue(UserHomeActivity.fragment instanceof DatingsFragment);
        host.waitFor("action_bar_user_name_status_row", 10000).settle(1000);
        // The card's name is its text before the comma, for example Vera from "Vera, 31"; it is
        // the key into women.
        String name = card(host).substring(0, card(host).indexOf(','));

        host.tap("otheruser_photoalbum_fullscreen_btn_like").settle(1500);
        assertFalse(card(host).startsWith(name));
        // The liked woman's a-look?time=5 list has Boris as its first entry.
        JSONArray likers = women.get(name).get("a-look?time=5").getJSONArray("data");
        assertEquals(myLogin(), likers.getJSONObject(0).getString("login"));

        // Nina registers after the dating batch has loaded, so she can only come from a later
        // search.
        ServerClient nina = new ServerClient(RuntimeEnvironment.getApplication());
        nina.register("s.nina@example.org", "pw12345", "Nina", 2);
        nina.uploadPhoto(0xCC33CC);
        women.put("Nina", nina);
        host.settle(2500); // the server's moderation passes her photo
        // Likes up to five more cards until Nina's comes up, with a 1.5 s settle after each like.
        for (int i = 0; i < 5 && !card(host).startsWith("Nina"); i++) host.tap("otheruser_photoalbum_fullscreen_btn_like").settle(1500);
        assertEquals("Nina, 31", card(host));
        View photo = host.find("otheruser_photoalbum_pag_view_image_1");
        // Polls up to 50 × 100 ms = 5 s for her photo's pixels to be drawn.
        for (int i = 0; i < 50 && !host.draws(photo, 0xCC33CC); i++) host.settle(100);
        assertTrue("her photo is drawn", host.draws(photo, 0xCC33CC));
    }

    @Test public void s1b_aFaceOfTheGalleryOpensItsProfile() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        HorizontalListView gallery = (HorizontalListView) host.find("horizontalListView");
        // Waits up to 10 s for the gallery to lay out its first child.
        for (int i = 0; i < 100 && gallery.getChildCount() == 0; i++) host.settle(100);
        // Counts the adapter rather than the laid-out children, so faces outside the view count
        // too.
        assertEquals("Vera alone is in the gallery", 1, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        for (int i = 0; i < 50 && !(UserHomeActivity.fragment instanceof OtherUserProfileFragment); i++) host.settle(100);
        host.settle(300);
        assertEquals("Vera, 31", ((TextView) host.find("profile_header_name")).getText().toString());
    }

    @Test public void s3b_skippingTheLastCardVotesWithTheNextSearch_andNoMoreCardsAsksToChangeTheSearch() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        openDrawerEntry(host, "home_drawer_datings");
        host.waitFor("action_bar_user_name_status_row", 10000).settle(1000);
        List<String> skipped = new ArrayList<>();
        // Skips up to six cards and stops as soon as an alert dialog is showing; each card's name
        // is recorded before its skip.
        for (int i = 0; i < 6 && !(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()); i++) {
            skipped.add(card(host).substring(0, card(host).indexOf(',')));
            host.tap("dislike").settle(1500).pass(500);
        }
        // The dialog asking to change the search must have shown within six skips.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        for (String name : skipped) {
            JSONArray dislikers = women.get(name).get("a-look?time=9").getJSONArray("data");
            // Each skipped woman's a-look?time=9 list holds exactly one entry, Boris's skip, so
            // the skip of the last card was sent too; the name is the failure message.
            assertEquals(name, 1, dislikers.length());
        }
    }

    @Test public void s4_aCampaignLinkOpensItsSearch() throws Exception {
        seed();
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        // The campaign path is Base64-encoded into the link's last segment; the host and port are
        // those of the local server.
        String params = Base64.getEncoder().encodeToString("path=a-searchlik/campaign-5".getBytes("UTF-8"));
        Intent link = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://127.0.0.1:8765/encurl-" + params))
            .setClassName(RuntimeEnvironment.getApplication(), "ru.zendavex.ui.SplashActivity");
        host.open(link);
        // Polls up to 100 × 100 ms = 10 s for the campaign search to become the current fragment.
        for (int i = 0; i < 100 && !(UserHomeActivity.fragment instanceof CampaignSearchFragment); i++) host.settle(100);
        assertTrue(UserHomeActivity.fragment instanceof CampaignSearchFragment);
        assertNotNull(waitForText(host, "Anna", 10000));
        assertNull("no faces gallery", host.find("gallery_container"));
    }

    @Test public void sx_theGridLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        seed();
        for (int i = 0; i < 21; i++) { // more women than one page of the server (20)
            ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
            c.register("s.w" + i + "@example.org", "pw12345", "W" + i, 2);
            c.uploadPhoto(0x999999);
        }
        Thread.sleep(2500);
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        host.tap("home_bottom_search"); // a fresh search
        ListView grid = (ListView) host.find("global_scroll");
        // The endless adapter wraps the grid's own adapter, which holds the list of people loaded
        // so far.
        GridSectionAdapter people = (GridSectionAdapter) ((LPEndlessAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 100 && people.getOtherPeopleList().size() == 0; i++) host.settle(100);
        // Exactly 20 people are loaded, one server page, although 21 or more women exist.
        assertEquals("the first page", 20, people.getOtherPeopleList().size());

        grid.setSelection(grid.getAdapter().getCount() - 2); // scrolled to the last row, the loading row under it
        // the frame that lays the list out at its new position
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        // Polls while the list still holds exactly 20 people; any growth ends the wait, which
        // covers up to 10 s.
        for (int i = 0; i < 100 && people.getOtherPeopleList().size() == 20; i++) host.settle(100);
        assertTrue("the second page is appended", people.getOtherPeopleList().size() > 20);
    }

    /**
     * Boris signs in with the location permission given, location [on] on the phone and the ru locale (near me is
     * searched only there; the next test's application sets its own locale again); waits for the grid's first page.
     */
    private static AppHost nearMeSearch(boolean on) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted through the shadow, so the app is not held up by a request for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
        // currentLocale is a static of the application class, set before sign-in so the search
        // reads it.
        LPApplication.currentLocale = new Locale("ru");
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        // Waits up to 10 s for the first page; the loop does not fail if the page stays empty.
        for (int i = 0; i < 100 && people(host).getOtherPeopleList().size() == 0; i++) host.settle(100);
        return host;
    }

    private static GridSectionAdapter people(AppHost host) {
        return (GridSectionAdapter) ((LPEndlessAdapter) ((ListView) host.find("global_scroll")).getAdapter()).getWrappedAdapter();
    }

    private static List<String> nearNames(AppHost host) {
        List<String> near = new ArrayList<>();
        // The names of the people-near-me section, in its order.
        for (OtherUser u : people(host).getNearMePeopleList()) near.add(u.name);
        return near;
    }

    @Test public void sy_peopleNearMeShowsWhoIsNearTheFix() throws Exception {
        seed();
        String[][] sent = {{"Lena", "55.80", "49.13"}, {"Mila", "55.01", "82.94"}}; // Kazan, Novosibirsk
        for (String[] w : sent) {
            ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
            c.register("s." + w[0].toLowerCase() + "@example.org", "pw12345", w[0], 2);
            c.uploadPhoto(0x33CCCC);
            c.get("a-mappos?lat=" + w[1] + "&lon=" + w[2]); // her phone sends its position
        }
        Thread.sleep(2500);
        AppHost host = nearMeSearch(true);
        // The fix is handed straight to the app's geo location listener, as a provider would hand
        // it; it lies about 0.004° latitude and 0.024° longitude from Lena's position and about
        // 33.8° longitude from Mila's.
        Location fix = new Location("fused"); // Boris's phone is in Kazan: the fused provider hands the fix to the app
        fix.setLatitude(55.7961);
        fix.setLongitude(49.1064);
        LPApplication.getInstance().getGeoLocation().onLocationChanged(fix);
        // After a 1.5 s settle, a new search is started so it uses the fix.
        host.settle(1500).tap("home_bottom_search"); // a fresh search
        for (int i = 0; i < 100 && !nearNames(host).contains("Lena"); i++) host.settle(100);
        // The near-me section must list Lena alone.
        assertEquals(List.of("Lena"), nearNames(host));
        // The section header is looked for only inside the grid, by the app's own string.
        assertNotNull(findText(host.find("global_scroll"), RuntimeEnvironment.getApplication().getString(R.string.str_people_near_search)));
    }

    @Test public void sz_locationOffOnThePhone_noPeopleNearMe() throws Exception {
        seed();
        AppHost host = nearMeSearch(false); // the settings check asks to turn location on: the last fix is dropped
        // Ordinary results still load; only the near-me section stays empty, and its header is
        // absent.
        assertTrue(people(host).getOtherPeopleList().size() > 0);
        assertEquals(0, people(host).getNearMePeopleList().size());
        assertNull(findText(host.find("global_scroll"), RuntimeEnvironment.getApplication().getString(R.string.str_people_near_search)));
    }
}
