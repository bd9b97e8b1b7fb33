/*
 * A base fragment that hands its screen work to a CommonSettingsScreen built from itself: the view
 * lifecycle callbacks forward to that helper, and most view, binding, state and progress
 * properties read straight from it. Subclasses override the open settings values, which the helper
 * can read because it receives this fragment. Once the helper has created the view, an optional
 * toolbar found by toolbarId becomes the activity's support action bar. Then toolbarState leaves
 * that bar alone, hides it, or shows it with a custom binding inflated into it. toolBarBinding
 * lives only from onCreateView until onDestroyView.
 */
package lib.base.ui.fragments.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.DimenRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import lib.base.R
import lib.base.extensions.getNavController
import lib.base.ui.BindActivity
import lib.base.ui.screen.CommonSettingsScreen
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenConfig
import lib.base.ui.screen.ScreenState
import lib.base.ui.screen.SettingsScreen
import lib.base.ui.viewmodels.BaseViewModel

abstract class BindFragment<T : ViewDataBinding> : Fragment(), SettingsScreen<T> {

    override val screenConfig = ScreenConfig()
    override val layoutId = 0
    override val statusBarColor = android.R.color.transparent
    override val navigationBarColor = android.R.color.transparent

    override val isKeyboardAutoHide = false
    override val isScrollable = true
    override val isBottomInset = true
    override val isOverScroll = true
    override val isRefreshable = false

    override val bindingComponent: DataBindingComponent? = null
    override val dialogFragment: DialogFragment? = null
    override val viewModel: BaseViewModel? = null
    override val placeholderId = 0
    override val isStatusBarLight = false
    override val isNavigationBarLight = false
    override val progressColor = 0
    override val snackBarBackground = 0
    protected open val toolbarId = 0

    /**
     * Each assignment is also pushed to commonScreen.isBackPressEnabled, so the helper's back
     * handling follows this flag. The initial true is stored in the backing field without running
     * the setter, so it is not pushed.
     */
    override var isBackPressed = true
        set(value) {
            field = value
            commonScreen.isBackPressEnabled = value
        }

    override var isKeepScreenOn = false

    protected open val toolbarState: ToolbarState = ToolbarState.None
    protected var toolBarBinding: ViewDataBinding? = null
        private set

    /**
     * Created with the fragment itself. It owns the views and bindings, so layout and binding
     * below throw through checkNotNull until onCreateView has run.
     */
    private val commonScreen = CommonSettingsScreen(this)

    private val supportActionBar: ActionBar?
        get() = (fragmentActivity as? AppCompatActivity)?.supportActionBar

    private val bindActivity: BindActivity<*>?
        get() = fragmentActivity as? BindActivity<*>

    private val rootSwipeView: SwipeRefreshLayout
        get() = commonScreen.refreshView

    protected val layoutBinding: T?
        get() = commonScreen.layoutBinding

    protected val rootScrollView: NestedScrollView
        get() = commonScreen.scrollView

    override val fragmentActivity: FragmentActivity
        get() = requireActivity()

    override val lifecycleOwner: LifecycleOwner
        get() = viewLifecycleOwner

    override val navigator: NavController
        get() = getNavController()

    final override var screenState: ScreenState
        get() = commonScreen.getState()
        set(value) {
            commonScreen.setScreenState(value)
        }

    /**
     * A missing action bar counts as not showing, so with no support action bar the top inset is
     * applied.
     */
    override val isTopInset: Boolean
        get() = supportActionBar?.isShowing != true

    final override val scrollView: NestedScrollView
        get() = commonScreen.scrollView

    final override val refreshView: SwipeRefreshLayout
        get() = commonScreen.refreshView

    final override val progressViewTop: ProgressBar
        get() = commonScreen.progressViewTop

    final override val progressViewCenter: ProgressBar
        get() = commonScreen.progressViewCenter

    final override val progressViewBottom: ProgressBar
        get() = commonScreen.progressViewBottom

    final override val layout: View
        get() = checkNotNull(commonScreen.layout) { "Layout must be set" }

    final override val binding: T
        get() = checkNotNull(commonScreen.layoutBinding) { "View data binding must be init" }

    final override val placeholder
        get() = commonScreen.placeholderBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Toolbar setup runs only after the helper returns the view, because findViewById needs
        // the inflated hierarchy. A null view skips the toolbar lookup.
        return commonScreen.onCreateView(inflater, container, savedInstanceState).also {
            setToolbar(it, toolbarState)
        }
    }

    override fun onResume() {
        super.onResume()
        commonScreen.onResume()
    }

    override fun onPause() {
        super.onPause()
        commonScreen.onPause()
    }

    override fun onDestroyView() {
        // Cleared before the helper tears down, so the next onCreateView inflates a fresh toolbar
        // binding instead of reusing one built for the old view.
        toolBarBinding = null
        commonScreen.onDestroyView()
        super.onDestroyView()
    }

    override fun onBackPressedEvent(): Boolean {
        return true
    }

    /**
     * Runs action only when a toolbar binding exists and is of type Binding. Otherwise nothing
     * happens, for example when the state was not Show.
     */
    protected inline fun <reified Binding : ViewDataBinding> bindToolbar(action: Binding.() -> Unit) {
        (toolBarBinding as? Binding)?.let {
            action.invoke(it)
        }
    }

    private fun setToolbar(view: View?, state: ToolbarState) {

        // Zero means no toolbar. The bar is replaced only if the id resolves to an androidx
        // Toolbar and the activity is a BindActivity.
        if (toolbarId != 0) {
            val toolbar = view?.findViewById<View?>(toolbarId) as? Toolbar
            if (toolbar != null) {
                bindActivity?.setSupportActionBar(toolbar)
            }
        }

        when (state) {
            ToolbarState.None -> {
            }
            ToolbarState.Hide -> {
                supportActionBar?.hide()
            }
            is ToolbarState.Show -> {
                // show is called only when the activity has a support action bar.
                getActionBar(state)?.show()
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun getActionBar(item: ToolbarState.Show): ActionBar? {
        val actionBar = supportActionBar ?: return null
        // The binding is inflated once per view and then reused. For example, the default layoutId
        // of 0 fails to inflate, leaving toolBarBinding null, so a blank View fills the bar.
        if (toolBarBinding == null) {
            // Inflation failures are ignored; an empty view is used instead
            runCatching {
                toolBarBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(requireActivity()), item.layoutId, null, false
                )
            }
        }
        val view = toolBarBinding?.root ?: View(requireContext())
        actionBar.apply {
            @Suppress("DEPRECATION")
            setElevation(if (item.elevation != 0) resources.getDimensionPixelSize(item.elevation).toFloat() else 0f)
            setDisplayShowCustomEnabled(true)
            // The custom view fills the bar in both directions.
            setCustomView(view, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT))
        }

        return actionBar
    }

    /**
     * Walks up through every ancestor fragment to the nearest DialogFragment. It dismisses that
     * dialog and returns true, or returns false when no ancestor is a dialog.
     */
    protected fun isDialogFinish(): Boolean {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is DialogFragment) {
            parent = parent.parentFragment
        }
        return (parent as? DialogFragment)?.run { dismiss(); true } ?: false
    }

    protected fun setNavigate(item: Navigate) {
        commonScreen.setNavigate(item)
    }

    protected fun setMessage(state: Message?) {
        commonScreen.setMessage(state)
    }

    /**
     * When nested, snackbars attach to the parent fragment's view, otherwise to this fragment's
     * own view. requireView throws if that view does not exist yet.
     */
    override val snackBarRootView: View get() = parentFragment?.requireView() ?: requireView()

    /**
     * None keeps whatever action bar the activity already has, Hide hides it, and Show inflates
     * layoutId into it as a custom view.
     */
    sealed interface ToolbarState {

        object None : ToolbarState

        object Hide : ToolbarState

        // elevation must be a dimen resource id, or 0 for no elevation.
        class Show(
            val layoutId: Int = 0,
            @DimenRes val elevation: Int = R.dimen.elevation_4,
        ) : ToolbarState
    }
}
