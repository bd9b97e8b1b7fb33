/*
 * Robolectric tests in which other users like or view Mila through their own ServerClient
 * sessions. Mila is then signed in, and each test waits for those users on the sympathy and views
 * lists or for the bottom menu badges to appear. Registration, sign-in, sending and screen search
 * come from MessagesJobsTest's static helpers. One local ApiServer serves the whole class, and the
 * tests run in name order, each stopping the host's services at its end.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;
import apiserver.ApiServer;
import com.sirenapp.app.R;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** Who liked and viewed me, and the live badges of the bottom menu; other users played through the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LikesJobsTest {
    private static ApiServer server;

    /**
     * Started once for the class, so users and data from earlier tests stay on it.
     */
    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    @Test public void l1_likesListShowsWhoLikedMe() throws Exception {
        MessagesJobsTest.milaExists();
        // Olga's like is sent before Mila signs in, so the sympathy list has it when it first
        // loads.
        MessagesJobsTest.other("olgal1", "Olga").get("a-likes?login=milachat&likes=1");
        // Waits up to 8000 ms, passing the host in 100 ms steps, for a shown view whose text
        // contains the name.
        AppHost host = MessagesJobsTest.waitText(MessagesJobsTest.mila().tap("home_bottom_sympathy"), "Olga", 8000);
        assertNotNull(host.screen(), MessagesJobsTest.withText(host, "Olga"));
        host.stopServices();
    }

    @Test public void l2_viewsListShowsWhoViewedMe() throws Exception {
        MessagesJobsTest.milaExists();
        MessagesJobsTest.other("paull2", "Paula").get("a-page?login=milachat");
        AppHost host = MessagesJobsTest.waitText(MessagesJobsTest.mila().tap("home_bottom_views"), "Paula", 8000);
        assertNotNull(host.screen(), MessagesJobsTest.withText(host, "Paula"));
        host.stopServices();
    }

    @Test public void l3_badgesFollowLongPolling() throws Exception {
        MessagesJobsTest.milaExists();
        // Mila is signed in and idle for 2 s before Rita acts, so the badges must come from
        // updates while the screen is open.
        AppHost host = MessagesJobsTest.mila().pass(2000);
        ServerClient rita = MessagesJobsTest.other("rital3", "Rita");
        rita.get("a-likes?login=milachat&likes=1");
        rita.get("a-page?login=milachat");
        MessagesJobsTest.say(rita, "milachat", "Hi!");
        // Polls up to 100 times, 100 ms apart, for the messages badge to appear, then lets another
        // second pass so its count settles before it is read.
        for (int i = 0; i < 100 && host.find("home_badge_messages") == null; i++) host.pass(100);
        host.pass(1000);
        // Rita sent one message, so the badge reads 1.
        assertEquals("1", ((TextView) host.find("home_badge_messages")).getText().toString());
        assertNotNull(host.find("home_badge_sympathy"));
        assertNotNull(host.find("home_badge_views"));
        host.stopServices();
    }
}
