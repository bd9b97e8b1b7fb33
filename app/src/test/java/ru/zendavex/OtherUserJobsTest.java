/*
 * Drives the app in Robolectric as a signed-in user looking at another user's profile, and checks
 * each action against a local ApiServer on port 8765. seed registers Anna once per class through a
 * ServerClient, with two photos, a map position and a password-protected album, and keeps her
 * client in a static field so tests can ask the server what she sees. annasProfile signs in as
 * Boris and reaches her profile from the search grid, and each test starts from there. Tests run
 * in name order and share the server's state, so something one test leaves on the server, such as
 * a report, is still there for the next test.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import apiserver.AlbumSeed;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.app.LPApplication;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.activeandroid.sebbia.query.Select;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.ComplainsFragment;
import ru.zendavex.ui.MapViewFragment;
import ru.zendavex.ui.OtherUserAlbumsFragment;
import ru.zendavex.ui.ViewUserAlbumsPhotoFragment;
import ru.zendavex.ui.ViewUserFragment;
import ru.zendavex.ui.OtherUserProfileFragment;
import ru.zendavex.ui.UserHomeActivity;

/** Another user's profile, likes, block, report, photos, albums, map; from the home screen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OtherUserJobsTest {
    /**
     * Started once before the first test and stopped after the last; the other test classes start
     * their servers on the same port 8765.
     */
    private static ApiServer server;
    /**
     * Anna's server client; seed assigns it only as its last step, so a non-null value marks a
     * finished seed.
     */
    private static ServerClient anna;
    /**
     * Her server login, read from a-myprofile; used to look up her stored OtherUser row and to
     * attach albums to her account.
     */
    private static String annaLogin;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Anna, with two photos, registered and uploading as her own phone would. */
    private static void seed() throws Exception {
        // Runs once per class: every test calls annasProfile, and each call reaches this check.
        if (anna != null) return;
        ServerClient c = new ServerClient(RuntimeEnvironment.getApplication());
        c.register("o.anna@example.org", "pw12345", "Anna", 2);
        // Each upload's colour is what the viewer tests later look for in the drawn pixels, so the
        // two photos can be told apart on screen.
        c.uploadPhoto(0xCC3333);
        c.uploadPhoto(0x3333CC);
        c.get("a-mappos?lat=55.80&lon=37.70"); // her phone's position, a few km from the city centre
        annaLogin = c.get("a-myprofile").getString("login");
        // AlbumSeed creates the album on the server directly, named Private with password secret;
        // o6 unlocks it with that password.
        long locked = AlbumSeed.lockedAlbum(server, annaLogin, "Private", "secret");
        // The third photo goes into the locked album through its num parameter, so the main album
        // keeps two photos (o5 counts two) while o6 counts three in all.
        c.uploadPhoto("a-addfoto_s?num=" + locked, 0x33CC33);
        Thread.sleep(2500); // the server's moderation passes the photos
        anna = c;
    }

    /** Signs in as Boris and taps Anna in the search grid. */
    private static AppHost annasProfile() throws Exception {
        seed();
        // Each call signs in anew through AppHost, so every test starts on the home screen with
        // the search grid.
        AppHost host = AppHost.signedIn("boris@example.org", "pw12345", "Boris");
        // Waits up to 15 s for her name in the grid; on timeout this is null and the next line
        // throws.
        TextView name = SearchJobsTest.waitForText(host, "Anna", 15000);
        ((ViewGroup) ((ViewGroup) name.getParent()).getChildAt(0)).getChildAt(0).performClick();
        // Polls up to 50 × 100 ms = 5 s for the home activity's current fragment to become the
        // other user's profile; the loop does not fail by itself, the tests' assertions do.
        for (int i = 0; i < 50 && !(UserHomeActivity.fragment instanceof OtherUserProfileFragment); i++) host.settle(100);
        return host.settle(500);
    }

    /**
     * Login of the user signed in to the app, read from its account service; here that is Boris.
     */
    private static String myLogin() { return LPApplication.getInstance().getAccountService().getUser().login; }

    /** Whether a list of Anna's (a-look?time=N) holds Boris. */
    private static boolean annaListHoldsMe(int time) throws Exception {
        // o2 reads time=5 after a like; SearchJobsTest reads time=9 after skips. The list comes
        // from Anna's side of the server.
        JSONArray data = anna.get("a-look?time=" + time).getJSONArray("data");
        // Compares logins one by one; an empty list gives false.
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("login").equals(myLogin())) return true;
        return false;
    }

    /** Taps the "more" action of the toolbar and returns the popup menu it shows. */
    private static PopupMenu openManageMenu(AppHost host) {
        // MENU_ID_POPUP_MENU is looked up as a view id in the current activity, so the toolbar
        // action must already be inflated.
        host.current().findViewById(OtherUserProfileFragment.MENU_ID_POPUP_MENU).performClick();
        host.settle(300);
        // Robolectric keeps the most recently shown popup; if the tap showed none, this may be
        // null or an older menu.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(AppHost host, PopupMenu menu, int itemId) {
        // Taps the item by its title text, not by its id, so the title must be on screen; the 1.5
        // s settle leaves time for the server call behind the item.
        host.tapText(menu.getMenu().findItem(itemId).getTitle().toString()).settle(1500);
    }

    @Test public void o1_searchOpensAnothersProfile() throws Exception {
        AppHost host = annasProfile();
        // The header reads name and age joined by a comma.
        assertEquals("Anna, 31", ((TextView) host.find("profile_header_name")).getText().toString());
        assertNotNull(host.find("button_like"));
        assertNotNull(host.find("button_chat"));
    }

    @Test public void o2_likeThenUnlikeFromTheProfile() throws Exception {
        AppHost host = annasProfile();
        // One tap sends the like; the check then reads Anna's side of the server.
        host.tap("button_like").settle(1500);
        assertTrue("Anna sees Boris's like", annaListHoldsMe(5));
        // The 1600 ms pass is 100 ms past the button's 1.5 s guard, so this second tap counts as
        // an unlike.
        host.pass(1600).tap("button_like").settle(1500); // the button takes taps again after 1.5 s
        assertFalse("the like is taken back", annaListHoldsMe(5));
    }

    @Test public void o3_blockThenUnblockFromTheProfileMenu() throws Exception {
        AppHost host = annasProfile();
        PopupMenu menu = openManageMenu(host);
        assertNotNull(menu);
        assertNull("favourites are left out of this menu", menu.getMenu().findItem(R.id.user_to_favorite));
        // She is not yet blocked, so block is offered and unblock is not.
        assertNull(menu.getMenu().findItem(R.id.user_unblock));
        choose(host, menu, R.id.user_block);
        // The block is checked from Anna's side: her search for men no longer lists Boris.
        assertTrue(searchOfAnnaMisses());

        // A new menu is opened after the block; this one offers unblock in place of block.
        menu = openManageMenu(host);
        assertNull("a blocked user is offered unblock", menu.getMenu().findItem(R.id.user_block));
        choose(host, menu, R.id.user_unblock);
        assertFalse(searchOfAnnaMisses());
    }

    /** Whether Anna's search for men leaves Boris out (it does while one blocks the other). */
    private static boolean searchOfAnnaMisses() throws Exception {
        // Only page 0 is read, with ages 18 to 99 and zeros for country, region, city and gmap; a
        // Boris listed beyond the first page would also read as missed.
        JSONArray data = anna.get("a-search?p=0&pol=2&spol=1&bage=18&tage=99&country=0&region=0&city=0&gmap=0").getJSONArray("data");
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("login").equals(myLogin())) return false;
        return true;
    }

    @Test public void o4_reportFromTheProfileMenu_otherNeedsAText_andTwiceIsRefused() throws Exception {
        AppHost host = annasProfile();
        // The report item replaces the profile with the report screen.
        choose(host, openManageMenu(host), R.id.user_show_complain);
        assertTrue(UserHomeActivity.fragment instanceof ComplainsFragment);

        host.tap("complain_btn_ok").settle(1000); // "other" is chosen and has no text: nothing is sent
        assertTrue(UserHomeActivity.fragment instanceof ComplainsFragment);

        ListView reasons = (ListView) host.find("complain_lv");
        // performItemClick with the second row's view, position 1 and id 1 picks a reason as a tap
        // would; getChildAt(1) needs the list already laid out.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1); // "Fake profile"
        // With a reason chosen, the report is sent and the screen returns to the profile.
        host.tap("complain_btn_ok").settle(1500);
        assertTrue("back on the profile", UserHomeActivity.fragment instanceof OtherUserProfileFragment);

        // The second report goes through the same steps; the server already holds the first.
        choose(host, openManageMenu(host), R.id.user_show_complain);
        reasons = (ListView) host.find("complain_lv");
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        host.tap("complain_btn_ok").settle(1500);
        // The refusal keeps the report screen open and shows as a toast.
        assertTrue(UserHomeActivity.fragment instanceof ComplainsFragment);
        assertEquals("You have already reported this user", ShadowToast.getTextOfLatestToast());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photos are checked in the screen's pixels
    @Test public void o5_aViewerOpensInFullScreenPhotos() throws Exception {
        AppHost host = annasProfile();
        // Anna opening Boris's page through the server records her as one of his viewers.
        anna.get("a-page?login=" + myLogin()); // Anna looks at Boris's profile
        // back leaves her profile; the views tab then lists those who opened Boris's profile.
        host.back().tap("home_bottom_views");
        TextView row = SearchJobsTest.waitForText(host, "Anna, 31", 10000);
        // Climbs from the row's text to the first ancestor with a click listener, because the tap
        // is handled by a container of the row.
        View clickable = row;
        while (!clickable.hasOnClickListeners()) clickable = (View) clickable.getParent();
        clickable.performClick();
        host.settle(2000);
        assertTrue(UserHomeActivity.fragment instanceof ViewUserFragment);
        ViewPager pager = (ViewPager) host.find("otheruser_photoalbum_pag_view_image_1");
        // Two pages: the main album's two photos, without the one in the locked album.
        assertEquals(2, pager.getAdapter().getCount());
        // host.draws compares the pager's pixels with the uploaded colour, which is why this test
        // uses native graphics.
        assertTrue("her first photo is drawn", host.draws(pager, 0xCC3333));
        pager.setCurrentItem(1); // a swipe to the second photo
        host.settle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue("her second photo is drawn", host.draws(pager, 0x3333CC));
    }

    @Test public void o6_aLockedAlbumOpensWithItsPassword_andAPhotoOpensFullScreen() throws Exception {
        AppHost host = annasProfile();
        // Nothing in the tree opens the albums screen: it is opened the way the home screen opens its fragments.
        OtherUser stored = new Select().from(OtherUser.class).where("login = ?", annaLogin).executeSingle();
        stored.initORMData();
        // Back before the albums have loaded, one of them locked and without a name: the closed screen is not redrawn.
        AlbumSeed.lockedAlbum(server, annaLogin, "", "hidden");
        // This first albums screen is added, its transaction is run at once, and it is closed with
        // back before its load returns; the check is that the profile is current again.
        OtherUserAlbumsFragment left = new OtherUserAlbumsFragment();
        left.setUser(stored);
        UserHomeActivity.addFragment(left, "ru.zendavex.ui.OtherUserAlbumsFragment", false);
        ((UserHomeActivity) host.current()).getSupportFragmentManager().executePendingTransactions();
        host.back().settle(1500);
        assertTrue(UserHomeActivity.fragment instanceof OtherUserProfileFragment);
        // A fresh albums screen, opened the same way, is the one the rest of the test uses.
        OtherUserAlbumsFragment albums = new OtherUserAlbumsFragment();
        albums.setUser(stored);
        UserHomeActivity.addFragment(albums, "ru.zendavex.ui.OtherUserAlbumsFragment", false);
        // findText matches by prefix, so this waits for the Private album's header whatever
        // follows the name.
        TextView header = SearchJobsTest.waitForText(host, "Private", 10000);
        assertNotNull(header);
        View album = (View) header.getParent();
        // The album row is the header's parent; its password mark is visible while the album is
        // locked.
        assertEquals(View.VISIBLE, album.findViewById(R.id.view_albums_password).getVisibility());

        album.performClick();
        host.settle(300);
        enterPassword(host, "wrong");
        // A wrong password leaves the album closed and names it in the toast.
        assertEquals("Wrong password for the album \"Private\"", ShadowToast.getTextOfLatestToast());

        album.performClick();
        host.settle(300);
        enterPassword(host, "secret");
        // After the right password the header gains the photo count in brackets: one photo.
        header = SearchJobsTest.waitForText(host, "Private (1)", 5000);
        assertNotNull("the album shows its photo", header);

        GridView grid = ((View) header.getParent()).findViewById(R.id.gridview);
        // Taps the first photo of the grid inside the unlocked album's row.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.settle(1500);
        assertTrue(UserHomeActivity.fragment instanceof ViewUserAlbumsPhotoFragment);
        ViewPager pager = (ViewPager) host.find("otheruser_photoalbum_pag_view_image_1");
        assertEquals("all her photos, from the main album on", 3, pager.getAdapter().getCount());
        // Index 2 is the locked album's photo: the two main-album photos come first, at indexes 0
        // and 1.
        assertEquals(2, pager.getCurrentItem());
    }

    private static void enterPassword(AppHost host, String password) {
        // The album tap shows an AlertDialog, and Robolectric keeps it as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.album_password)).setText(password);
        // The positive button submits the typed password; the 1.5 s settle waits for the server's
        // answer.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(1500);
    }

    @Test public void o7_theProfilesDistanceOpensTheUserOnTheMap() throws Exception {
        AppHost host = annasProfile();
        // The flag is a static of the test host; the finally block resets it so later tests see a
        // phone without the services.
        PlayServicesHost.installed = true; // a phone with Google Play services
        try {
            // Tapping the distance in the header opens the map on her position.
            host.tap("profile_header_location").settle(1000);
            assertTrue(UserHomeActivity.fragment instanceof MapViewFragment);
            OtherUser stored = new Select().from(OtherUser.class).where("login = ?", annaLogin).executeSingle();
            // The map check reads her position from the stored row.
            ProfileJobsTest.mapShowsAndReturnsTo(host, stored);
        } finally {
            PlayServicesHost.installed = false;
        }
    }
}
