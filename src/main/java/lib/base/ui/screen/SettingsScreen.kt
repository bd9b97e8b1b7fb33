/*
 * Contract a screen implements to expose its binding, root layout, optional scroll, refresh,
 * placeholder and progress views, colors and behaviour flags, plus lifecycle, activity, dialog and
 * navigation handles. Most members are abstract; defaults exist only for the three callbacks, for
 * snackBarRootView, which falls back to layout, and for onWindowInsets, which pads layout from the
 * window insets.
 */
package lib.base.ui.screen

import android.view.View
import android.view.WindowInsets
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import lib.base.extensions.bottomPadding
import lib.base.extensions.top
import lib.base.ui.viewmodels.BaseViewModel

interface SettingsScreen<T : ViewDataBinding> {

    val binding: T
    val layout: View
    val scrollView: NestedScrollView?
    val refreshView: SwipeRefreshLayout?
    val placeholder: ViewDataBinding?
    @get:LayoutRes val layoutId: Int
    @get:IdRes val placeholderId: Int
    @get:ColorInt val progressColor: Int
    @get:ColorInt val statusBarColor: Int
    @get:ColorInt val navigationBarColor: Int
    @get:ColorInt val snackBarBackground: Int
    val isTopInset: Boolean
    val isBottomInset: Boolean
    val isNavigationBarLight: Boolean
    val isStatusBarLight: Boolean
    val isRefreshable: Boolean
    val isScrollable: Boolean
    val isOverScroll: Boolean
    val isKeyboardAutoHide: Boolean
    val isKeepScreenOn: Boolean
    val isBackPressed: Boolean
    val progressViewTop: ProgressBar?
    val progressViewCenter: ProgressBar?
    val progressViewBottom: ProgressBar?
    val snackBarRootView: View get() = layout
    val viewModel: BaseViewModel?
    val bindingComponent: DataBindingComponent?
    val lifecycleOwner: LifecycleOwner
    val fragmentActivity: FragmentActivity
    val dialogFragment: DialogFragment?
    val navigator: NavController

    /**
     * Mutable, unlike screenConfig.
     */
    var screenState: ScreenState
    val screenConfig: ScreenConfig

    fun onRefresh() {}
    fun onKeyboardVisible(isVisible: Boolean) {}
    fun onBackPressedEvent(): Boolean = true

    /**
     * Only vertical padding changes: left and right keep their values, and a side whose flag is
     * off is set to 0, overwriting any padding it had. Example: isTopInset true, isBottomInset
     * false gives top = insets.top, bottom = 0; both false leaves padding untouched.
     */
    fun onWindowInsets(insets: WindowInsets) {
        // top and/or bottom padding handle
        if (isTopInset || isBottomInset) {
            val paddingTop = if (isTopInset) insets.top else 0
            val paddingBottom = if (isBottomInset) insets.bottomPadding else 0
            layout.setPadding(
                layout.paddingLeft,
                paddingTop,
                layout.paddingRight,
                paddingBottom
            )
        }
    }

}
