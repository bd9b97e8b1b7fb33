/*
 * Prepares the test application as a device's host would, before the app's own start-up runs. It
 * prints uncaught crashes and binds the Firebase sessions service through Robolectric's shadow. It
 * initializes FirebaseApp, registers a Play Store package whose billing service sells the app's
 * subscriptions, and gives the device an ANDROID_ID, then hands over to LPApplication.onCreate.
 * The static oneGraph flag makes every later instance's component getters forward to the first
 * instance that LPApplication.getInstance() returns, so one dependency graph serves tests that
 * span several application objects.
 */
package ru.zendavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import com.android.vending.billing.PlayBillingService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;
import org.robolectric.Robolectric;
import lib.logic.di.LogicComponent;
import lib.repos.di.ReposComponent;
import ru.zendavex.app.LPApplication;
import ru.zendavex.di.AppComponent;

/**
 * The app's application as the host runs it. Android creates the manifest's content providers before
 * Application.onCreate (FirebaseInitProvider sets up FirebaseApp there) and binds services for real;
 * Robolectric does neither, so this does the host's part first. Named in robolectric.properties.
 */
public class HostApplication extends LPApplication {
    @Override public void onCreate() {
        // Android's default handler reports a crash as FATAL EXCEPTION (and ends the process; here the
        // test then fails on what the screen shows). Crashlytics chains to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("FATAL EXCEPTION in " + t); e.printStackTrace(System.out); });
        // A bind to SessionLifecycleService is answered with the binder of a service instance that
        // Robolectric builds and creates here, and the same intent is used for both.
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
            Robolectric.buildService(SessionLifecycleService.class, sessions).create().get().onBind(sessions));
        // No content provider runs under Robolectric, so FirebaseApp is initialized by hand and
        // before super.onCreate.
        FirebaseApp.initializeApp(this);
        installPlayStore();
        // a device has an ANDROID_ID (Robolectric's is empty)
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Runs last, so the app's own start-up finds Firebase, the billing service and ANDROID_ID
        // already in place.
        super.onCreate();
    }

    // Android runs one Application per process; Robolectric makes a new one for every test while the app's statics
    // (LPApplication.getInstance()) keep the first. With oneGraph set (by a test class whose jobs span tests), code that
    // reaches the graph through its context gets that one graph.
    static boolean oneGraph;

    /**
     * Returns this instance unless oneGraph is set and a first instance exists. For example, with
     * oneGraph true and getInstance() returning an earlier instance A, process() yields A and each
     * getter below forwards to A's graph.
     */
    private LPApplication process() { LPApplication first = LPApplication.getInstance(); return first == null || !oneGraph ? this : first; }

    /**
     * Comparing with this stops the forwarding at the first instance, which answers from its own
     * graph through super instead of calling itself again.
     */
    @Override public AppComponent getAppComponent() { return process() == this ? super.getAppComponent() : process().getAppComponent(); }

    @Override public LogicComponent getLogicComponent() { return process() == this ? super.getLogicComponent() : process().getLogicComponent(); }

    @Override public ReposComponent getReposComponent() { return process() == this ? super.getReposComponent() : process().getReposComponent(); }

    /**
     * The Play Store's billing service, as a device with the Play Store has it (stand-in: stubs/libs), with this app's
     * store console: the subscriptions its paywalls sell (BillingPayModels).
     */
    private void installPlayStore() {
        // The subscriptions are added to the billing service first, then the store is made visible
        // to the package manager and to bindService.
        PlayBillingService billing = PlayBillingService.get(this);
        billing.addSubscription("premium_account_for_week", "Week", 149_000_000L, "RUB", "P1W");
        billing.addSubscription("premium_account_for_month", "Month", 399_000_000L, "RUB", "P1M");
        billing.addSubscription("premium_account_for_three_months", "Three months", 999_000_000L, "RUB", "P3M");
        billing.addSubscription("one_month_premium_access_with_7_days_trial_399", "Trial", 399_000_000L, "RUB", "P1M");
        billing.addSubscription("one_month_premium_access_with_7_days_trial_1299", "Trial", 1299_000_000L, "RUB", "P1M");
        // The store's billing component, registered with an intent filter for ACTION_BIND so that
        // a query for that action resolves to it.
        ComponentName play = new ComponentName(PlayBillingService.PACKAGE, "com.android.vending.billing.InAppBillingService");
        PackageInfo store = new PackageInfo();
        store.packageName = PlayBillingService.PACKAGE;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = PlayBillingService.PACKAGE;
        // The store's PackageInfo carries its package name both directly and in applicationInfo.
        shadowOf(getPackageManager()).installPackage(store);
        shadowOf(getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(getPackageManager()).addIntentFilterForService(play, new IntentFilter(PlayBillingService.ACTION_BIND));
        // Only an intent with ACTION_BIND, the store package and this exact component is bound to
        // the billing object.
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(PlayBillingService.ACTION_BIND).setPackage(PlayBillingService.PACKAGE).setComponent(play), play,
            billing);
    }
}
