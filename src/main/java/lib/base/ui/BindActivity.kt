/*
 * Base activity that fills in the SettingsScreen contract with overridable defaults. It forwards
 * its lifecycle, touch events, back-press toggling, messages and navigation to a
 * CommonSettingsScreen helper. onCreate asks the helper to build the content view, sets that view
 * if one came back, and then applies edge-to-edge to the window. The layout, binding, scroll,
 * refresh, progress and placeholder views are all read from the helper, so they exist only after
 * it has built them.
 */
package lib.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import lib.base.extensions.getNavController
import lib.base.extensions.setEdgeToEdge
import lib.base.ui.screen.CommonSettingsScreen
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenConfig
import lib.base.ui.screen.ScreenState
import lib.base.ui.screen.SettingsScreen
import lib.base.ui.viewmodels.BaseViewModel

/**
 * The helper is handed this while the object is still being constructed, before any subclass
 * property initialisers have run.
 */
@Suppress("LeakingThis")
abstract class BindActivity<T : ViewDataBinding>: AppCompatActivity(), SettingsScreen<T> {

    override val viewModel: BaseViewModel? = null

    override val lifecycleOwner: LifecycleOwner
        get() = this

    override val fragmentActivity: FragmentActivity
        get() = this

    private val commonScreen = CommonSettingsScreen<T>(this)

    override val dialogFragment: DialogFragment? = null

    protected open val isEdgeToEdge: Boolean = true

    /**
     * The state lives only in the helper, and this final property reads and writes it there.
     */
    final override var screenState: ScreenState
        get() = commonScreen.getState()
        set(value) = commonScreen.setScreenState(value)

    override val layoutId: Int = 0

    override val bindingComponent: DataBindingComponent? = null

    override var isKeepScreenOn = false

    override val screenConfig = ScreenConfig()

    override val snackBarBackground = 0

    /**
     * Assigning also tells the helper to enable or disable back-press handling. The initial true
     * is never pushed, because a backing-field initialiser skips the setter.
     */
    override var isBackPressed: Boolean  = true
        set(value) {
            field = value
            commonScreen.setBackPressEnabled(value)
        }

    override val isKeyboardAutoHide: Boolean = true

    @get:ColorRes
    override val statusBarColor: Int = android.R.color.transparent

    @get:ColorRes
    override val navigationBarColor: Int = android.R.color.transparent

    override val isStatusBarLight: Boolean =  false

    override val isNavigationBarLight: Boolean = false

    /**
     * A top inset is requested only while a support action bar exists and is showing; with no
     * action bar this is false.
     */
    override val isTopInset: Boolean
        get() = supportActionBar?.isShowing ?: false

    override val isBottomInset: Boolean = false
    override val isRefreshable: Boolean = false
    override val isScrollable: Boolean = false
    override val isOverScroll: Boolean = false
    override val placeholderId: Int = 0
    override val progressColor: Int = 0

    final override val scrollView: NestedScrollView?
        get() = commonScreen.getScrollView()

    final override val refreshView: SwipeRefreshLayout?
        get() = commonScreen.getRefreshView()

    final override val progressViewTop: ProgressBar?
        get() = commonScreen.getProgressViewTop()

    final override val progressViewCenter: ProgressBar?
        get() = commonScreen.getProgressViewCenter()

    final override val progressViewBottom: ProgressBar?
        get() = commonScreen.getProgressViewBottom()

    /**
     * Throws until the helper has built a layout, so reading it before onCreate fails.
     */
    final override val layout: View
        get() = commonScreen.getLayout() ?: throw IllegalStateException("Layout must be set")

    final override val binding: T
        get() = commonScreen.getLayoutBinding() ?:
        throw IllegalStateException("View data binding must be init")

    final override val placeholder: ViewDataBinding?
        get() = commonScreen.getPlaceholderBinding()

    /**
     * A nonzero navigationId is tried first with findNavController. If that lookup throws, or
     * navigationId is 0, the getNavController extension is used instead.
     */
    override val navigator: NavController
        get() = (navigationId.takeIf { it != 0 }
            ?.let { useNavId -> runCatching { this.findNavController(useNavId) }
                .getOrNull() ?: getNavController() }
            ?: getNavController())

    @get:IdRes
    protected open val navigationId = 0

    /**
     * The root of the content frame, so a snackbar attaches to the window's top view.
     */
    override val snackBarRootView: View
        get() = findViewById<View>(android.R.id.content).rootView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView is called only when the helper returns a view. A null result leaves the
        // activity with no content set here.
        commonScreen.onCreateView(LayoutInflater.from(this), null, savedInstanceState)?.also {
            setContentView(it)
        }
        init()
    }

    override fun onResume() {
        super.onResume()
        commonScreen.onResume()
    }

    override fun onPause() {
        super.onPause()
        commonScreen.onPause()
    }

    /**
     * The helper tears down its views before the activity's own destruction runs.
     */
    override fun onDestroy() {
        commonScreen.onDestroyView()
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Normal dispatch runs first, and the helper then sees the same event. The helper's result
        // is discarded, so the returned value is always the default dispatch result.
        return super.dispatchTouchEvent(ev).also { commonScreen.dispatchTouchEvent(ev) }
    }

    private fun init() {
        // isEdgeToEdge is open, so an override in a subclass decides the window mode here.
        window.setEdgeToEdge(isEdgeToEdge)
    }

    override fun onWindowInsets(insets: WindowInsets) {
        super<SettingsScreen>.onWindowInsets(insets)
    }

    /**
     * Reports true unconditionally unless a subclass overrides it.
     */
    override fun onBackPressedEvent(): Boolean {
        return true
    }

    protected open fun onKeyboardVisibility(isOpen: Boolean) {}

    override fun onKeyboardVisible(isVisible: Boolean) {
        super.onKeyboardVisible(isVisible)
    }

    override fun onRefresh() {
        super.onRefresh()
    }

    protected fun setMessage(state: Message?) {
        commonScreen.setMessage(state)
    }

    protected fun setNavigate(state: Navigate?) {
        commonScreen.setNavigate(state)
    }

    companion object {
        const val KEYBOARD_FACTOR = 0.15
    }
}
