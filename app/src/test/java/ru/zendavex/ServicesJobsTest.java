/*
 * Drives the app's background jobs inside Robolectric against a local ApiServer, started once for
 * the class on port 8765. It covers push messages and new tokens delivered as Firebase would
 * deliver them, the long-polling service across leaving and resuming, the profile refresh on
 * resume, constants, the install referrer, indexing, analytics, the network-state use case and a
 * sign-in warning. Other users and web sessions act through ServerClient. pump drives the main
 * looper while it polls a condition, which is how every asynchronous result is awaited. Tests run
 * in name order, so a_x9 runs before the x tests.
 */
package ru.zendavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import apiserver.ApiServer;
import apiserver.ServerState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.sirenapp.app.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import kotlinx.coroutines.flow.FlowKt;
import lib.logic.usecases.network.NetworkStateModel;
import lib.logic.usecases.network.NetworkStateUseCase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import ru.zendavex.app.GCMIntentService;
import ru.zendavex.app.LPApplication;
import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.IndexingService;
import ru.zendavex.backend.LongPollingClientService;
import ru.zendavex.backend.LongPollingObservable;
import ru.zendavex.data.user.OtherUser;
import ru.zendavex.ui.SympathyFragment;
import ru.zendavex.ui.UserHomeActivity;
import ru.zendavex.utill.FireBaseRemoteConfigHelper;
import ru.zendavex.utill.Settings;

/** Push, token, long polling, resume, constants, referrer, indexing, analytics, network state, warnings. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesJobsTest {
    private static ApiServer server;
    /**
     * The account most tests sign in with; other(EMAIL, ...) opens a second session on this same
     * account, which the tests use like a web client.
     */
    private static final String EMAIL = "pavel@example.org", PASSWORD = "pw12345";

    @BeforeClass public static void startServer() { server = ApiServer.start(8765); }

    @AfterClass public static void stopServer() { server.stop(); }

    private static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Runs the main looper until [cond] gives a value (or true), or fails after [ms]. */
    private static <T> T pump(long ms, String what, Supplier<T> cond) {
        // Each round idles the main looper, then checks cond: null and Boolean.FALSE mean not yet,
        // and any other value is returned, so a Boolean condition yields TRUE and a lookup yields
        // the found object. With 20 ms between rounds, a 5000 ms limit allows about 250 checks
        // before the AssertionError naming what.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = cond.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Another user's phone, signed in on the server. */
    private static ServerClient other(String email, String name) throws Exception {
        ServerClient c = new ServerClient(app());
        // Only errno 0 counts as a fresh registration; on any other errno the same session logs on
        // with the password instead, so a repeated e-mail still gives a session on that account.
        if (c.register(email, PASSWORD, name, 2).optInt("errno") != 0) c.get("a-logon?login=" + ServerClient.enc(email) + "&password=" + PASSWORD);
        return c;
    }

    /**
     * The server's login name for the session's account, used as the message recipient or the
     * viewed user in later requests.
     */
    private static String login(ServerClient c) throws Exception { return c.get("a-myprofile").getString("login"); }

    /**
     * What the push host does with a message or a new token: Google Play services hands it to the app's
     * FCM receiver part (FcmBroadcastProcessor), which starts the service that owns MESSAGING_EVENT; Android
     * then runs that service with the start intent.
     */
    private static void deliver(Intent fromHost) {
        // process starts the app's messaging service, which Robolectric only records, so the start
        // has to be picked up and run by hand below.
        new FcmBroadcastProcessor(app()).process(fromHost.addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        Intent start = pump(5000, "the messaging service start", () -> {
            Intent i;
            // Drains every recorded service start and returns the first one aimed at
            // GCMIntentService; starts of other services are consumed and dropped, and returning
            // null keeps pump waiting.
            while ((i = shadowOf(app()).getNextStartedService()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(GCMIntentService.class.getName())) return i;
            }
            return null;
        });
        // Runs the service through create and onStartCommand with start id 1 and the recorded
        // intent, which hands the message or token to the app code.
        Robolectric.buildService(GCMIntentService.class, start).create().startCommand(0, 1);
    }

    private static Intent push(String id, int type, String message, String sender) {
        // Data message values travel as strings in FCM, so type is converted; message_id
        // identifies the message and from carries a sender id.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id).putExtra("from", "1234")
            .putExtra("type", String.valueOf(type)).putExtra("message", message).putExtra("sender", sender);
    }

    @Test public void a_x9_networkStateReportsLostAndRestoredConnection() throws Exception {
        NetworkStateUseCase useCase = LPApplication.getInstance().getLogicComponent().provideNetworkStateUseCase();
        ConnectivityManager cm = (ConnectivityManager) LPApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // Robolectric may report no capabilities for the active network; a Wi-Fi transport is
        // added in that case so the use case sees a usable network.
        if (cm.getNetworkCapabilities(network) == null) {
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(network, wifi);
        }
        // ModulesInitialization.start registered the use case's callback when this process started; Robolectric
        // forgets registrations between tests, so the host registers it again as Android still holds it.
        Field lazy = useCase.getClass().getDeclaredField("networkCallbackLazy");
        lazy.setAccessible(true);
        // The callback sits behind a Kotlin Lazy in a private field; getValue returns the instance
        // the use case reacts to, and creates it if it does not exist yet.
        ConnectivityManager.NetworkCallback callback = (ConnectivityManager.NetworkCallback) ((kotlin.Lazy<?>) lazy.get(useCase)).getValue();
        // Registering only when absent keeps the count below at exactly 1, whether or not the
        // earlier registration survived.
        if (!shadowOf(cm).getNetworkCallbacks().contains(callback)) cm.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        List<ConnectivityManager.NetworkCallback> appCallbacks = new ArrayList<>();
        // Matches by identity among all registered callbacks, so one match proves the app's
        // callback gets each event exactly once.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) if (cb == callback) appCallbacks.add(cb);
        assertEquals(1, appCallbacks.size());

        // The default-network flag is switched before each callback, so the connectivity manager
        // agrees with the event if the use case checks it.
        shadowOf(cm).setDefaultNetworkActive(false);
        appCallbacks.get(0).onLost(network);
        assertTrue(current(useCase) instanceof NetworkStateModel.Lost);

        shadowOf(cm).setDefaultNetworkActive(true);
        appCallbacks.get(0).onAvailable(network);
        assertTrue(current(useCase) instanceof NetworkStateModel.Available);
    }

    /**
     * Blocks until the network-state flow emits, and returns that first value as the current
     * state.
     */
    private static Object current(NetworkStateUseCase useCase) throws Exception {
        return kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
            (scope, cont) -> FlowKt.first(useCase.getNetworkState(), cont));
    }

    @Test public void x01_pushStacksPerTypeAndTheTapOpensTheScreen() throws Exception {
        AppHost host = AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first like makes a stack titled with count 1; the second like updates the same
        // notification to count 2 and shows the newest message as its text.
        deliver(push("m-1", LPApplication.PUSH_TYPE_LIKES, "Alla likes you", "alla"));
        stacked(nm, "You have 1 new like");
        deliver(push("m-2", LPApplication.PUSH_TYPE_LIKES, "Olga likes you", "olga"));
        Notification n = stacked(nm, "You have 2 new likes");
        // A total of one notification proves the second push replaced the first instead of adding
        // another.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Olga likes you", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the content intent acts as the user's tap, and the home screen must then show
        // the likes fragment within 20 s.
        n.contentIntent.send();
        pump(20000, "the likes screen", () -> { host.settle(100); return UserHomeActivity.fragment instanceof SympathyFragment; });
    }

    /** The one notification of the likes stack, once its title reads [title]. */
    private static Notification stacked(NotificationManager nm, String title) {
        return pump(5000, title, () -> {
            // Stacked likes use tag stack_type_2 and the push type as id; the lookup returns null
            // until the title matches, so pump waits for the update.
            Notification found = shadowOf(nm).getNotification("stack_type_2", LPApplication.PUSH_TYPE_LIKES);
            return found != null && title.equals(String.valueOf(found.extras.getCharSequence(Notification.EXTRA_TITLE))) ? found : null;
        });
    }

    @Test public void x02_aNewPushTokenReachesTheServer() throws Exception {
        AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        // Firebase hands messages and tokens to the one service of the manifest that owns MESSAGING_EVENT.
        assertEquals(1, app().getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0).size());
        // The new-token event is delivered the same way as a message; the test then waits for
        // ServerState to find that token stored for the signed-in account.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-42"));
        pump(10000, "the token on the server", () -> ServerState.hasPushToken(server, EMAIL, "fcm-token-42"));
    }

    @Test public void x03_longPollingRunsOnlyWhileTheAppIsResumed() throws Exception {
        AppHost host = AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        ServerClient olga = other("olga.s@example.org", "Olga");
        // A second session on the user's own account yields the login that the messages are
        // addressed to.
        String me = login(other(EMAIL, "Pavel"));
        List<String> heard = new ArrayList<>();
        // Long-poll results are broadcast locally with their data in EXP_DATA; all of them are
        // collected so the test can search for message text.
        LocalBroadcastManager.getInstance(LPApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { heard.add(intent.getStringExtra(LongPollingObservable.EXP_DATA)); }
        }, new IntentFilter(LongPollingObservable.BROADCAST_ACTION));
        ServiceController<LongPollingClientService> service =
            Robolectric.buildService(LongPollingClientService.class, new Intent(app(), LongPollingClientService.class)).create().startCommand(0, 1);
        try {
            // Resumed: Olga's messages come in (repeated until the first poll is running).
            pump(20000, "a message by long poll", () -> {
                // Server calls are wrapped in AssertionError because a Supplier cannot throw
                // checked exceptions; extra copies of the message only add entries to heard.
                try { olga.get("a-mapi?snd=" + me + "&msg=first"); } catch (Exception e) { throw new AssertionError(e); }
                host.settle(1000);
                return heard.toString().contains("first");
            });
            // In the background no poll is made; back in front, the waiting message comes.
            host.leave();
            olga.get("a-mapi?snd=" + me + "&msg=late");
            // A poll already open when the app left may still return this message. Waiting up to 9
            // s lets such a poll end, and a timeout means none was open, so the second message can
            // only arrive through a new poll.
            try { pump(9000, "the poll in flight", () -> heard.toString().contains("late")); } catch (AssertionError none) { /* no poll was in flight */ }
            olga.get("a-mapi?snd=" + me + "&msg=second");
            host.settle(2500);
            // After 2.5 s in the background, the second message must still be unheard.
            assertFalse(heard.toString().contains("second"));
            host.comeBack();
            pump(10000, "the message after resume", () -> heard.toString().contains("second"));
        } finally {
            service.destroy();
        }
    }

    @Test public void x04_resumeRefreshesTheProfileAndResendsPendingEdits() throws Exception {
        AppHost host = AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        ServerClient web = other(EMAIL, "Pavel");
        AccountService account = LPApplication.getInstance().getAccountService();

        // The status is changed from another session on the same account, as it would be from the
        // website.
        web.get("a-status?status=" + ServerClient.enc("Written on the web"));
        host.leave().comeBack();
        pump(10000, "the refreshed status", () -> "Written on the web".equals(account.getUser().status));

        // A local edit plus the changed flag stands for an edit not yet sent; the next resume must
        // send it to the server and clear the flag.
        account.getUser().setStatus("Written offline");
        LPApplication.getInstance().setProfileIsChanged(true);
        host.leave().comeBack();
        pump(10000, "the resent status", () -> {
            try { return "Written offline".equals(web.get("a-myprofile").getString("status")); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertFalse(LPApplication.getInstance().isProfileChanged());
    }

    @Test public void x05_constantsFillTheGiftStickerAndCoverMaps() {
        // The maps are emptied first, so filled maps can only come from this boot's constants
        // request.
        LPApplication.giftMap.clear();
        LPApplication.stickerMap.clear();
        LPApplication.coverMap.clear();
        AppHost.signOut();   // a signed-out boot asks for the constants
        new AppHost().launch();
        pump(15000, "the constants", () -> !LPApplication.giftMap.isEmpty() && !LPApplication.stickerMap.isEmpty() && !LPApplication.coverMap.isEmpty());
        assertFalse(LPApplication.giftGroupMap.isEmpty());
        assertFalse(LPApplication.stickerSetMap.isEmpty());
        assertNotNull(Settings.getConstDictionary());
    }

    @Test public void x06_installReferrerIsKeptForRegistration() {
        new AppHost().launch();
        // The referrer extra is URL-encoded; the asserts below spell out the affiliate id, track
        // and deep link the app must take from it.
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
            .putExtra("referrer", "af_sub3%3Dpartner42%26af_sub2%3Dspring%26af_sub5%3Dlp%253A%252F%252Faction%252Flooks%253Fentry%253D1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("partner42", AccountService.AFFILIATE_ID);
        assertEquals("spring", AccountService.AFFILIATE_TRACK);
        assertEquals("partner42", Settings.getAffiliateId());
        // Started from the application object of the process (made in the JVM's first test): its own instrumentation records it.
        Instrumentation processInstrumentation = ((ActivityThread) ReflectionHelpers.getField(LPApplication.getInstance().getBaseContext(), "mMainThread")).getInstrumentation();
        Intent next = ReflectionHelpers.callInstanceMethod(Shadow.extract(processInstrumentation), "getNextStartedActivity");
        assertEquals("ru.zendavex.app.AfterPushLauncher", next.getComponent().getClassName());
        assertEquals("lp://action/looks?entry=1", next.getStringExtra("deeplink"));
    }

    @Test public void x07_indexingServiceIndexesAViewedUser() throws Exception {
        AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        String olga = login(other("olga.s@example.org", "Olga"));
        OtherUser viewed = LPApplication.getInstance().getAccountService().loadOtherUser(olga);
        // The viewed user is saved before the service starts, so the service has that user to
        // index.
        viewed.saveUser();
        Robolectric.buildService(IndexingService.class, new Intent(app(), IndexingService.class)).create().startCommand(0, 1);
        String url = app().getString(R.string.BASE_APP_INDEXING_URL) + olga;
        pump(10000, "the indexed user", () -> {
            int n = 0;
            // Counts indexed entries that mention the user's indexing URL; pump keeps waiting
            // until the count is exactly 2.
            for (Indexable i : FirebaseAppIndex.getInstance(app()).getIndexed()) if (i.toString().contains(url)) n++;
            return n == 2;   // a person and a note
        });
    }

    @Test public void x08_analyticsCrashReportsRemoteConfigAndTranslationsRun() throws Exception {
        AppHost.signedIn(EMAIL, PASSWORD, "Pavel");
        assertEquals(30000, FireBaseRemoteConfigHelper.getAdverShowTimeout());   // res/xml default: 30 s
        LPApplication.sendGoogleAnalyticsEvent("settings", "ui", "tap", "push");
        boolean sent = false;
        // &ea is the event action field of an analytics hit, so one hit with action tap proves the
        // event was sent.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app()).getHits()) sent |= "tap".equals(hit.get("&ea"));
        assertTrue(sent);
        Bundle b = new Bundle();
        b.putString("from", "test");
        // The Firebase event and the Crashlytics report have no assertion; the test only requires
        // that they run without throwing.
        LPApplication.sendFireBaseEvent("premium_promo_buy_try", b);
        FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("reported, not thrown"));
    }

    @Test public void x10_aServerWarningShowsAsAToast() throws Exception {
        other("rita@example.org", "Rita");
        // A wrong password on a separate session records a failed attempt on this account, and the
        // next sign-in must report it.
        new ServerClient(app()).get("a-logon?login=rita%40example.org&password=wrong");
        AppHost.signedIn("rita@example.org", PASSWORD, "Rita");
        // The toast text must match exactly, and it has 3 s to appear.
        pump(3000, "the warning toast", () -> ShadowToast.showedToast("1 failed sign-in attempt(s) since your last visit"));
    }
}
