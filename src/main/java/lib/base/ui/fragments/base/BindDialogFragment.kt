/*
 * A DialogFragment base that shows a data-bound layout and hands view creation, screen state,
 * progress and refresh views, messages and navigation to a CommonSettingsScreen built around
 * itself. onCreateDialog builds a Dialog subclass that passes each touch event to the shared
 * screen after normal dispatch, and applies cancel, animation, edge-to-edge and window settings
 * from the overridable properties. onCreateView inflates through the shared screen, onViewCreated
 * sizes and pads the view that holds the binding root, and onShow sets that view's background once
 * the dialog is displayed. Subclasses customise the dialog by overriding the open properties;
 * layout and binding throw if they are read before the shared screen has produced them.
 */
package lib.base.ui.fragments.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ProgressBar

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import lib.base.extensions.getNavController
import lib.base.extensions.setDialogSettings
import lib.base.extensions.setEdgeToEdge
import lib.base.extensions.setKeepScreenOn
import lib.base.extensions.setSoftInputMode
import lib.base.extensions.updatePadding
import lib.base.ui.screen.CommonSettingsScreen
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenConfig
import lib.base.ui.screen.ScreenState
import lib.base.ui.screen.SettingsScreen
import lib.base.ui.viewmodels.BaseViewModel

abstract class BindDialogFragment<T : ViewDataBinding> : DialogFragment(), SettingsScreen<T>, DialogInterface.OnShowListener {

    /**
     * Built during construction with this, so it gets the fragment before subclass properties are
     * initialised; the lifecycle callbacks below forward to it.
     */
    private val commonScreen = CommonSettingsScreen<T>(this)

    protected open val isEdgeToEdge: Boolean = false
    protected open val isDimBehind: Boolean = true
    /**
     * The setter reaches the dialog only if one exists; a value set earlier is stored and applied
     * in onCreateDialog.
     */
    protected open var isCancelTouchOutside: Boolean = true
        set(value) {
            field = value
            dialog?.setCanceledOnTouchOutside(value)
        }

    /**
     * Only switches the theme when themeId is non-zero, but it always turns off dim behind in
     * onCreateDialog.
     */
    protected open val isFullscreen: Boolean = false

    @ColorRes
    protected open val backgroundDialog: Int = android.R.color.white

    @ColorRes
    protected open val backgroundRoot: Int = android.R.color.transparent

    /**
     * These values go to updatePadding on the dialog container in setLayout, so they become that
     * view's padding; null entries are passed through as null.
     */
    protected open val topMargin: Int? = null
    protected open val leftMargin: Int? = null
    protected open val rightMargin: Int? = null
    protected open val bottomMargin: Int? = null

    @StyleRes
    protected open val themeId: Int = 0

    @StyleRes
    protected open val windowAnimation: Int = 0

    protected val layoutBinding: T?
        get() = commonScreen.getLayoutBinding()

    override val fragmentActivity: FragmentActivity get() = requireActivity()
    override val dialogFragment: DialogFragment get() = this
    override val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
    override val navigator: NavController get() = this.getNavController()

    override val screenConfig: ScreenConfig = ScreenConfig()

    override val viewModel: BaseViewModel? = null
    override val bindingComponent: DataBindingComponent? = null

    @get:LayoutRes
    override val layoutId: Int = 0

    override val placeholderId: Int = 0

    @get:ColorInt
    override val progressColor: Int = 0

    @ColorRes
    override val statusBarColor: Int = android.R.color.transparent

    @ColorRes
    override val navigationBarColor: Int = android.R.color.transparent

    override var isKeepScreenOn: Boolean = false

    override val isScrollable: Boolean = true
    override val isTopInset: Boolean = true
    override val isBottomInset: Boolean = true
    override val isOverScroll: Boolean = true
    override val isRefreshable: Boolean = false
    override val isKeyboardAutoHide: Boolean = true

    override val isStatusBarLight: Boolean = false
    override val isNavigationBarLight: Boolean = false

    @ColorRes
    override val snackBarBackground: Int = 0

    override val progressViewTop: ProgressBar? get() = commonScreen.getProgressViewTop()
    override val progressViewCenter: ProgressBar? get() = commonScreen.getProgressViewCenter()
    override val progressViewBottom: ProgressBar? get() = commonScreen.getProgressViewBottom()
    override val refreshView: SwipeRefreshLayout? get() = commonScreen.getRefreshView()
    override val scrollView: NestedScrollView? get() = commonScreen.getScrollView()
    override var screenState: ScreenState
        get() = commonScreen.getState()
        set(value) = commonScreen.setScreenState(value)

    /**
     * error throws IllegalStateException, so this must not be read before commonScreen has
     * inflated the layout.
     */
    override val layout: View get() = commonScreen.getLayout() ?: error("Layout must be set")
    override val binding: T get() = commonScreen.getLayoutBinding() ?: error("View data binding must be init")
    override val placeholder: ViewDataBinding? get() = commonScreen.getPlaceholderBinding()

    /**
     * isCancelable is copied from this field only in onCreateDialog, so a later change updates the
     * shared screen's back handling but not whether the dialog can be cancelled.
     */
    override var isBackPressed: Boolean = true
        set(value) {
            field = value
            commonScreen.setBackPressEnabled(value)
        }

    override val snackBarRootView: View
        get() {
            // Prefers the parent fragment's view; if a parent exists but has no view yet,
            // requireView throws instead of falling back to this fragment's view.
            val container = parentFragment?.requireView()
            return container ?: this.requireView()
        }

    /**
     * For example, isFullscreen true with themeId 0 still returns super.getTheme().
     */
    override fun getTheme(): Int = if (isFullscreen && themeId != 0) themeId else super.getTheme()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val requireContext = requireContext()
        val theme = theme

        // super runs first, so the returned result is the normal dispatch result and commonScreen
        // sees every event, including ones a child view consumed.
        val dialog = object : Dialog(requireContext, theme) {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                val result = super.dispatchTouchEvent(event)
                commonScreen.dispatchTouchEvent(event)
                return result
            }
        }

        this.isCancelable = isBackPressed

        if (windowAnimation != 0)
            dialog.window?.setWindowAnimations(windowAnimation)

        dialog.setCanceledOnTouchOutside(isCancelTouchOutside)
        dialog.setOnShowListener(this)

        dialog.window?.setEdgeToEdge(isEdgeToEdge)

        // Dim is requested only when isDimBehind is true and isFullscreen is false; with the
        // defaults (true, false) the dialog is dimmed.
        dialog.window?.setDialogSettings(
            isStatusBarLight,
            isNavigationBarLight,
            isDimBehind && !isFullscreen,
            backgroundDialog,
            statusBarColor,
            navigationBarColor
        )

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = commonScreen.onCreateView(inflater, container, savedInstanceState)

        // binding throws if commonScreen.onCreateView did not create the binding, so this call
        // must stay after that step.
        dialog?.setSoftInputMode(binding.root)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the binding root has no View parent at this point, dialogView does nothing and no
        // size or padding is applied.
        setLayout()
    }

    override fun onResume() {
        super.onResume()
        // Keep-screen-on is set in onResume and cleared in onPause, so the flag is held only while
        // the dialog is resumed and only when isKeepScreenOn is true.
        dialog?.window?.takeIf { isKeepScreenOn }?.setKeepScreenOn(true)
        commonScreen.onResume()
    }

    override fun onPause() {
        super.onPause()
        dialog?.window?.takeIf { isKeepScreenOn }?.setKeepScreenOn(false)
        commonScreen.onPause()
    }

    override fun onDestroyView() {
        // The shared screen is torn down before super, while the view still exists.
        commonScreen.onDestroyView()
        super.onDestroyView()
    }

    override fun onShow(dialog: DialogInterface?) {
        // The background is set here because the container must already hold the root, which is
        // only certain once the dialog is shown.
        setBackground()
    }

    // Runs the action on the dialog container, i.e. the parent of the binding root
    protected fun dialogView(action: (view: View) -> Unit) {
        (layoutBinding?.root?.parent as? View)?.let {
            action.invoke(it)
        }
    }

    /**
     * These sizes apply to the container, not the binding root, and are written straight into its
     * existing layoutParams.
     */
    protected open val height: Int = MATCH_PARENT
    protected open val width: Int = MATCH_PARENT

    private fun setBackground() {
        dialogView { it.setBackgroundResource(backgroundRoot) }
    }

    private fun setLayout() {
        dialogView {
            it.updatePadding(leftMargin, topMargin, rightMargin, bottomMargin)

            it.layoutParams.height = height
            it.layoutParams.width = width
        }
    }

    protected fun setNavigate(item: Navigate) {
        commonScreen.setNavigate(item)
    }

    protected fun setMessage(state: Message?) {
        commonScreen.setMessage(state)
    }

    /**
     * Always reports the back event as handled.
     */
    override fun onBackPressedEvent(): Boolean = true

}
