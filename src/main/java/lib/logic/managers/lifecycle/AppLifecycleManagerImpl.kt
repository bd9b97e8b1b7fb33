/*
 * Tracks whether the app has any started activity by registering itself for activity lifecycle
 * callbacks when it is constructed. A started activity adds its class name to a set, and a stopped
 * one removes it. The state is worked out from that set each time it is read, so no further calls
 * are needed after construction.
 */
package lib.logic.managers.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleManagerImpl(app: Application) : AppLifecycleManager, Application.ActivityLifecycleCallbacks {

    private var isResumed: Boolean = false
    /**
     * The set is created on the first onActivityStarted, so isInitialized tells "no activity has
     * ever started" apart from "all activities are stopped".
     */
    private val activityLazy: Lazy<HashSet<String>> = lazy { hashSetOf() }
    private val activityMap: HashSet<String> by activityLazy

    private var currentState = AppLifecycleStateModel.None

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    // No activity seen yet -> None; any started activity -> Active; otherwise Minimized
    override val state: AppLifecycleStateModel
        get() = when {
            !activityLazy.isInitialized() -> AppLifecycleStateModel.None
            activityMap.isNotEmpty() -> AppLifecycleStateModel.Active
            else -> AppLifecycleStateModel.Minimized
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Entries are keyed by localClassName, so two started instances of one activity class hold
        // a single entry.
        activityMap.add(activity.localClassName)
    }

    override fun onActivityResumed(activity: Activity) {
        isResumed = true
    }

    override fun onActivityPaused(activity: Activity) {
        isResumed = false
    }

    override fun onActivityStopped(activity: Activity) {
        activityMap.remove(activity.localClassName)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
