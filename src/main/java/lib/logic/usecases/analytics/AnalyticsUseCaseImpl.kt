/*
 * Sends analytics models to Firebase Analytics, Crashlytics and AppsFlyer, and logs screen models
 * automatically from activity and fragment lifecycle callbacks. start registers the activity
 * callbacks, and these register fragment callbacks on each FragmentActivity as it is created; any
 * activity or fragment implementing AnalyticsEvents then has its analyticsModel passed to
 * logFirebase. Each log call launches a coroutine, asks an open handler to map the model to an
 * event name and payload, and sends an event only when the handler returns non-null. Subclasses
 * supply mappings by overriding the handlers; by default only Fallbacks actions and error models
 * are handled, and only on the Firebase side.
 */
package lib.logic.usecases.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lib.repos.repositories.registration.RegistrationRepository

open class AnalyticsUseCaseImpl(
    protected val app: Application,
    protected val dispatcher: CoroutineDispatcher,
    protected val firebaseAnalytics: FirebaseAnalytics,
    protected val registrationRepository: RegistrationRepository,
) : AnalyticsUseCase {

    /**
     * Every launch in this class runs here, so the log methods return at once and the sending
     * happens later on the injected dispatcher.
     */
    protected val scope = CoroutineScope(dispatcher)

    /**
     * Single instances are kept so that the unregister calls can pass the same objects that were
     * registered.
     */
    private val lifecycleActivityEvents = LifecycleActivityEvents()
    private val lifecycleFragmentEvents = LifecycleFragmentEvents()

    /**
     * Lifecycle registration happens synchronously, while AppsFlyer setup is launched, so activity
     * events can be logged before AppsFlyer has been initialised.
     */
    override fun start() {
        subscribeActivityLifecycle()
        startAppsFlyer()
    }

    override fun setUserIdFirebase(id: String) {
        firebaseAnalytics.setUserId(id)
    }

    /**
     * Each pair is name to value; a null value is passed through, which Firebase treats as
     * removing that property.
     */
    override fun setUserPropertiesFirebase(vararg items: Pair<String, String?>) {
        items.forEach { item ->
            firebaseAnalytics.setUserProperty(item.first, item.second)
        }
    }

    override fun logFirebase(item: AnalyticsModel) {
        scope.launch {
            // Error models are handled only for their side effect and map to null, so they never
            // produce an analytics event.
            val analytics: Pair<String, Bundle?>? = when (item) {
                is AnalyticsModel.Navigate -> handleNavigationFirebase(item = item)
                is AnalyticsModel.Action -> handleActionFirebase(item = item)
                is AnalyticsModel.Errors -> {
                    handleErrorsFirebase(item = item)
                    null
                }
            }
            if (analytics != null) {
                sendFirebaseAnalytic(name = analytics.first, data = analytics.second)
            }
        }
    }

    /**
     * Each item launches its own coroutine, so sends are in array order only if the dispatcher
     * runs them in order.
     */
    override fun logFirebase(items: Array<AnalyticsModel>) {
        items.forEach {
            logFirebase(it)
        }
    }

    override fun setUserIdAppsFlyer(id: String) {
        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(id, app)
    }

    override fun logAppsFlyer(item: AnalyticsModel) {
        scope.launch {
            val analytics: Pair<String, Map<String, Any>?>? = when (item) {
                is AnalyticsModel.Navigate -> handleNavigationAppsFlyer(item = item)
                is AnalyticsModel.Action -> handleActionAppsFlyer(item = item)
                is AnalyticsModel.Errors -> {
                    handleErrorsAppsFlyer(item = item)
                    null
                }
            }
            if (analytics != null) {
                // The payload map is copied before it is handed to AppsFlyer.
                AppsFlyerLib.getInstance()
                    .logEvent(app, analytics.first, analytics.second?.toMap())
            }
        }
    }

    private fun startAppsFlyer() {
        scope.launch {
            // The AppsFlyer key comes from the repository config, so init waits for this
            // suspending call.
            val config = registrationRepository.getConfig()
            AppsFlyerLib.getInstance().init(config.appsFlyer, AppsFlyerListener(), app)
            AppsFlyerLib.getInstance().setCustomerUserId("")
            AppsFlyerLib.getInstance().start(app)
        }
    }

    private fun subscribeActivityLifecycle() {
        app.registerActivityLifecycleCallbacks(lifecycleActivityEvents)
    }

    private fun unsubscribeActivityLifecycle() {
        app.unregisterActivityLifecycleCallbacks(lifecycleActivityEvents)
    }

    /**
     * Passing true makes the callbacks fire for nested child fragments too; activities that are
     * not FragmentActivity are skipped.
     */
    private fun subscribeFragmentLifecycle(activity: Activity) {
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            lifecycleFragmentEvents,
            true
        )
    }

    private fun unsubscribeFragmentLifecycle(activity: Activity) {
        (activity as? FragmentActivity)?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(
            lifecycleFragmentEvents
        )
    }

    @Suppress("SameParameterValue")
    internal fun sendFirebaseAnalytic(name: String, data: Bundle? = null) {
        firebaseAnalytics.logEvent(name, data)
    }

    protected open suspend fun handleNavigationFirebase(item: AnalyticsModel.Navigate): Pair<String, Bundle?>? {
        return null
    }

    protected open suspend fun handleActionFirebase(item: AnalyticsModel.Action): Pair<String, Bundle?>? {
        // Example: a Fallbacks item with url "a" and a null error gives its name paired with a
        // Bundle holding only url="a"; the error key is left out.
        return when (item) {
            is ActionAnalyticsModel.Fallbacks -> {
                val name = item.name
                val data = Bundle().apply {
                    putString("url", item.url)
                    if (item.error != null) putString("error", item.error)
                }
                name to data
            }
            else -> null
        }
    }

    /**
     * A Message becomes a Crashlytics log line and an Exception is recorded as a non-fatal report;
     * neither is sent to Analytics.
     */
    protected open suspend fun handleErrorsFirebase(item: AnalyticsModel.Errors) {
        when (item) {
            is ErrorsAnalyticsModel.Message -> FirebaseCrashlytics.getInstance()
                .log(item.message)
            is ErrorsAnalyticsModel.Exception -> FirebaseCrashlytics.getInstance()
                .recordException(item.error)
        }
    }

    protected open suspend fun handleNavigationAppsFlyer(item: AnalyticsModel.Navigate): Pair<String, Map<String, Any>?>? {
        return null
    }

    protected open suspend fun handleActionAppsFlyer(item: AnalyticsModel.Action): Pair<String, Map<String, Any>?>? {
        return null
    }

    protected open suspend fun handleErrorsAppsFlyer(item: AnalyticsModel.Errors): Pair<String, Map<String, Any>?>? {
        return null
    }

    private inner class LifecycleActivityEvents : Application.ActivityLifecycleCallbacks {
        /**
         * Logging here means an activity's model is sent once per creation, which includes
         * recreation after a configuration change.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d("${TAG}_${TAG_ACTIVITIES}", "onActivityCreated: $activity")
            subscribeFragmentLifecycle(activity)
            if (activity is AnalyticsEvents) {
                activity.analyticsModel.also {
                    logFirebase(it)
                }
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            Log.d("${TAG}_${TAG_ACTIVITIES}", "onActivityDestroyed: $activity")
        }
    }

    private inner class LifecycleFragmentEvents : FragmentManager.FragmentLifecycleCallbacks() {

        /**
         * Fragments are logged on every resume, so returning to a fragment logs its model again,
         * unlike activities.
         */
        override fun onFragmentResumed(fm: FragmentManager, fragment: Fragment) {
            super.onFragmentResumed(fm, fragment)
            Log.d("${TAG}_${TAG_FRAGMENTS}", "Resumed: $fragment")
            if (fragment is AnalyticsEvents) {
                fragment.analyticsModel.also {
                    logFirebase(it)
                }
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            Log.d("${TAG}_${TAG_FRAGMENTS}", "Paused: $f")
        }
    }

    companion object {
        private const val TAG = "AnalyticsUseCase"
        /**
         * Log tags are built as TAG joined by an underscore to these simple names, for example
         * AnalyticsUseCase_LifecycleActivityEvents.
         */
        private val TAG_ACTIVITIES = LifecycleActivityEvents::class.java.simpleName
        private val TAG_FRAGMENTS = LifecycleFragmentEvents::class.java.simpleName
    }
}
