/*
 * Works on one account shared by all tests, which run in name order. The first call of stickerSets
 * registers it and takes sets 1 and 2; later calls only sign in again and open the sticker sets
 * from the profile. Tests act on the screens and then read the outcome from the local database
 * through mine, which lists owned sets by their stored position, or from the server through me. k3
 * leaves set 2 on top, and k3b taps whatever set is then first.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.ApiServer;
import com.activeandroid.sebbia.query.Select;
import com.sirenapp.app.R;
import com.woxthebox.draglistview.DragListView;
import java.util.List;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.zendavex.data.sticker.StickerSet;
import ru.zendavex.ui.StickerSetFragment;
import ru.zendavex.ui.StickersFragment;
import ru.zendavex.ui.UserHomeActivity;

/** My sticker sets and their order, a set's purchase screen. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StickerJobsTest {
    private static final String EMAIL = "stan@example.org", PASSWORD = "pw12345";
    private static ApiServer server;
    /**
     * Null until the first stickerSets; kept afterwards so the registration and the payments
     * happen once per class.
     */
    private static ServerClient me;

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    /** Stan owns the two free sets (taken through the server's own payment endpoint), then opens them from the profile. */
    private static AppHost stickerSets() throws Exception {
        if (me == null) {
            ProfileJobsTest.freshDevice();
            me = new ServerClient(RuntimeEnvironment.getApplication());
            me.register(EMAIL, PASSWORD, "Stan", 1);
            me.get("a-mapi_payment?service=sticks&id=1");
            me.get("a-mapi_payment?service=sticks&id=2");
        }
        AppHost host = AppHost.signedIn(EMAIL, PASSWORD, "Stan");
        // waitFor gives the profile up to 5000 ms to show stickers, swipeUpTo brings it into view
        // within profile, and the tap opens the sets.
        return host.tap("home_bottom_my_profile").waitFor("stickers", 5000).swipeUpTo("stickers", "profile").tap("stickers").settle(1500);
    }

    private static List<StickerSet> mine() {
        // get(0) is the set at the top of my list, lowest sortPosition first.
        return new Select().from(StickerSet.class).where("isOwned = ?", true).orderBy("sortPosition ASC").execute();
    }

    /**
     * One event with down time and event time both now and no meta state, dispatched straight to
     * target and recycled after.
     */
    private static void touch(View target, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        target.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test public void k3_mySetsAreReorderedByDragging() throws Exception {
        AppHost host = stickerSets();
        assertTrue(UserHomeActivity.fragment instanceof StickerSetFragment);
        ((TabHost) host.current().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        host.settle(500);
        // Before the drag, set 1 is on top.
        assertEquals(1, mine().get(0).stickerSetId);
        DragListView list = (DragListView) host.find("my_sticker_set_list");
        RecyclerView rv = list.getRecyclerView();
        assertEquals(2, rv.getChildCount());
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        View handle = first.findViewById(R.id.sticker_set_drag_handle);
        // x is the middle of the drag handle and y the middle of the first row; the down at that
        // point lets the long click start a drag that the moves then carry.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        handle.performLongClick();
        host.settle(200);
        for (int i = 1; i <= 10; i++) {
            // Ten equal moves from y to the bottom of the second row, 30 ms apart: with rows 0–100
            // and 100–200, y is 50 and each move adds 15, ending at 200.
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * (second.getBottom() - y) / 10f);
            host.pass(30);
        }
        touch(list, MotionEvent.ACTION_UP, x, second.getBottom());
        // The second of app time lets the drop end and the new order be stored.
        host.pass(1000);
        assertEquals(2, mine().get(0).stickerSetId);
    }

    @Test public void k3b_aTapOnMySetTakesItOffTheChatPanel() throws Exception {
        AppHost host = stickerSets();
        ((TabHost) host.current().findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        host.settle(500);
        RecyclerView rv = ((DragListView) host.find("my_sticker_set_list")).getRecyclerView();
        assertTrue(mine().get(0).isVisibleOnPanel);
        // A tap on the first row flips that set's isVisibleOnPanel, read back from the database.
        rv.getChildAt(0).performClick();
        host.settle(300);
        assertFalse(mine().get(0).isVisibleOnPanel);
    }

    @Test public void k4_aPaidSetStaysBehindItsPrice() throws Exception {
        // Stan opens the app again later on a device set to Russian (the sets to buy are listed for that
        // language only). A new process would start with these statics; this JVM keeps the old ones.
        java.util.Locale before = ru.zendavex.app.LPApplication.currentLocale;
        ru.zendavex.app.LPApplication.currentLocale = new java.util.Locale("ru");
        ru.zendavex.app.LPApplication.isInitialized = false;
        ru.zendavex.app.LPApplication.getInstance().setApplicationStatus(ru.zendavex.app.LPApplication.APP_STATUS_INIT);
        try {
            // The locale is put back in finally even when an assertion fails.
            buyScreen();
        } finally {
            ru.zendavex.app.LPApplication.currentLocale = before;
        }
    }

    private void buyScreen() throws Exception {
        AppHost host = stickerSets();
        DragListView all = (DragListView) host.find("sticker_set_list");
        RecyclerView rv = all.getRecyclerView();
        // Only one set is listed to buy; it is opened and its name checked.
        assertEquals(1, rv.getChildCount());
        rv.getChildAt(0).performClick();
        host.settle(1000);
        assertTrue(UserHomeActivity.fragment instanceof StickersFragment);
        assertEquals("Hearts", ((TextView) host.find("sticker_set_name")).getText().toString());
        host.tap("buy_sticker_set").settle(2000);
        // After the tap on buy, the server still lists two owned sets and set 3 is not owned
        // locally, while the buy container stays on screen.
        JSONArray owned = me.get("a-myprofile").getJSONArray("mysticks");
        assertEquals(2, owned.length());
        assertFalse(new Select().from(StickerSet.class).where("stickerSetId = ?", 3).<StickerSet>executeSingle().isOwned);
        assertTrue(host.find("buy_sticker_container") != null);
    }
}
