/*
 * Shows a data-bound layout inside a Material bottom sheet dialog, and hands inflation, screen
 * state, back press, touch and lifecycle work to a shared CommonSettingsScreen. onCreateDialog
 * builds the dialog and its window settings. onCreateView and onViewCreated inflate, style and
 * size the sheet's container. onShow locates the design bottom sheet, attaches a state callback
 * and expands it, and a later collapse dismisses the dialog. onDestroyView detaches the show
 * listener and the callback. Subclasses change the sheet's look and behavior by overriding the
 * open properties.
 */
package lib.base.ui.fragments.base

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import lib.base.extensions.getNavController
import lib.base.extensions.setDialogSettings
import lib.base.extensions.setSoftInputMode
import lib.base.extensions.setKeepScreenOn
import lib.base.extensions.updatePadding
import lib.base.ui.screen.CommonSettingsScreen
import lib.base.ui.screen.Message
import lib.base.ui.screen.Navigate
import lib.base.ui.screen.ScreenConfig
import lib.base.ui.screen.ScreenState
import lib.base.ui.screen.SettingsScreen
import lib.base.ui.viewmodels.BaseViewModel

abstract class BindBottomDialogFragment<T : ViewDataBinding> : BottomSheetDialogFragment(),
    SettingsScreen<T>,
    DialogInterface.OnShowListener {

    override val layoutId: Int = 0
    override val placeholderId: Int = 0
    override val bindingComponent: DataBindingComponent? = null

    override val navigator: NavController get() = getNavController()
    override val fragmentActivity: FragmentActivity get() = requireActivity()
    override val dialogFragment: DialogFragment get() = this
    override val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
    override val viewModel: BaseViewModel? = null
    override val screenConfig: ScreenConfig = ScreenConfig()
    /**
     * Has no backing field; the value is read from and written to commonScreen.
     */
    final override var screenState: ScreenState
        get() = commonScreen.getState()
        set(value) {
            commonScreen.setScreenState(value)
        }

    /**
     * Built with this fragment as its argument; it holds the binding, the placeholder and the
     * helper views that the getters below read.
     */
    private val commonScreen: CommonSettingsScreen<T> =
        CommonSettingsScreen(this)

    protected val layoutBinding: T? get() = commonScreen.getLayoutBinding()

    override fun getTheme(): Int {
        // A themeId of 0 means no override, so the BottomSheetDialogFragment default theme is
        // used.
        return if (themeId != 0) themeId else super.getTheme()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each touch is handled by the dialog first and then passed to commonScreen. The dialog's
        // own result is returned, so commonScreen only observes touches.
        val singleDialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun dispatchTouchEvent(event: MotionEvent): Boolean {
                val dispatchTouchEvent = super.dispatchTouchEvent(event)
                commonScreen.dispatchTouchEvent(event)
                return dispatchTouchEvent
            }
        }
        // Cancel on back follows isBackPressed, but it is copied only here, so later assignments
        // to isBackPressed do not change isCancelable.
        isCancelable = isBackPressed
        singleDialog.setOnShowListener(this)
        singleDialog.setCanceledOnTouchOutside(isCancelTouchOutside)
        // window may be null, in which case the window settings are skipped.
        singleDialog.window?.apply {
            setDialogSettings(
                isStatusBarLight, isNavigationBarLight, isDimBehind, backgroundDialog,
                statusBarColor, navigationBarColor
            )
        }
        return singleDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = commonScreen.onCreateView(inflater, container, savedInstanceState)
        // A null root means nothing was inflated; reading binding would then throw, so the styling
        // is skipped.
        if (root != null) {
            dialog?.setSoftInputMode(binding.root)
            binding.root.setBackgroundResource(backgroundRoot)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialogView acts on the binding root's parent, so padding and size apply only if the root
        // already sits inside a parent View.
        setLayout()
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            // The flag is set on resume and cleared on pause, so the screen is kept on only while
            // the dialog is in the foreground.
            if (isKeepScreenOn) setKeepScreenOn(true)
        }
        commonScreen.onResume()
    }

    override fun onPause() {
        super.onPause()
        dialog?.window?.apply {
            if (isKeepScreenOn) setKeepScreenOn(false)
        }
        commonScreen.onPause()
    }

    override fun onDestroyView() {
        // The show listener and the sheet callback are removed, and the behavior reference is
        // dropped. After this the isDraggable setter has no behavior to update.
        commonScreen.onDestroyView()
        dialogBottom { it.setOnShowListener(null) }
        bottomSheetBehavior?.removeBottomSheetCallback(bottomCallback)
        bottomSheetBehavior = null
        super.onDestroyView()
    }

    override fun onShow(dialogInterface: DialogInterface) {
        // The container around the binding root is made transparent, so backgroundRoot is the
        // visible sheet background.
        dialogView { it.setBackgroundColor(Color.TRANSPARENT) }
        setBottomSheet(dialogInterface)
    }

    /**
     * Forwards behavior events to the fragment's private and open hooks. A single instance is kept
     * in bottomCallback so it can be removed again.
     */
    private inner class BottomSheetDialogCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) =
            onStateChange(newState)

        override fun onSlide(bottomSheet: View, slideOffset: Float) =
            this@BindBottomDialogFragment.onSlide(slideOffset)
    }

    /**
     * peekHeight is set to 0, so STATE_COLLAPSED leaves nothing on screen, and the dialog is
     * dismissed instead. Other states such as dragging or settling are ignored.
     */
    private fun onStateChange(newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                onStateExpanded()
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                dismiss()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * If the interface is not a BottomSheetDialog, or has no design_bottom_sheet view, the sheet
     * keeps its default behavior.
     */
    private fun setBottomSheet(dialogInterface: DialogInterface) {
        (dialogInterface as? BottomSheetDialog)?.apply {
            findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.run {
                setBackgroundResource(android.R.color.transparent)
                bottomSheetBehavior = BottomSheetBehavior.from(this).also {
                    // The callback is added before the state is set, so the switch to EXPANDED can
                    // reach onStateChange and onStateExpanded.
                    it.addBottomSheetCallback(bottomCallback)
                    it.isDraggable = isDraggable
                    it.state = BottomSheetBehavior.STATE_EXPANDED
                    it.peekHeight = 0
                }
            }
        }
    }

    /**
     * Margins are applied as padding of the sheet's container. Height and width default to
     * MATCH_PARENT, so by default the container fills the dialog.
     */
    private fun setLayout() {
        dialogView {
            it.updatePadding(
                leftMargin,
                topMargin,
                rightMargin,
                bottomMargin,
            )
            it.layoutParams.height = height
            it.layoutParams.width = width
        }
    }

    /**
     * Runs action only when the current dialog exists and is a BottomSheetDialog; otherwise it
     * does nothing.
     */
    protected fun dialogBottom(action: (BottomSheetDialog) -> Unit) {
        (dialog as? BottomSheetDialog)?.also(action)
    }

    /**
     * Runs action on the binding root's parent View. It does nothing when there is no binding or
     * the parent is not a View.
     */
    protected fun dialogView(action: (View) -> Unit) {
        val layoutBinding = commonScreen.getLayoutBinding()
        (layoutBinding?.root?.parent as? View)?.also(action)
    }

    protected open val leftMargin: Int? = null
    protected open val topMargin: Int? = null
    protected open val rightMargin: Int? = null
    protected open val bottomMargin: Int? = null

    protected open val themeId: Int = 0
    protected open val isDimBehind: Boolean = true
    /**
     * Before the dialog is shown, the value is only stored and is applied in setBottomSheet. After
     * that, the setter also updates the live behavior.
     */
    protected open var isDraggable: Boolean = true
        set(value) {
            field = value
            bottomSheetBehavior?.isDraggable = field
        }
    /**
     * Updates the existing dialog at once; onCreateDialog reads the stored value for a new dialog.
     */
    protected open var isCancelTouchOutside: Boolean = true
        set(value) {
            field = value
            dialog?.setCanceledOnTouchOutside(value)
        }

    protected open val backgroundDialog: Int = android.R.color.transparent
    protected open val backgroundRoot: Int = android.R.color.white
    protected open val height: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    protected open val width: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    override val statusBarColor: Int = android.R.color.transparent
    override val navigationBarColor: Int = android.R.color.transparent
    override val isStatusBarLight = false
    override val isNavigationBarLight = false
    override val isRefreshable = false
    override val isScrollable = true
    override val isTopInset = false
    override val isBottomInset = true
    override val isOverScroll = true
    override val progressColor: Int = 0
    override val snackBarBackground: Int = 0
    override val isKeyboardAutoHide: Boolean = true
    override var isKeepScreenOn: Boolean = false
    /**
     * Snackbars attach to the parent fragment's view when this dialog is nested in one, otherwise
     * to this fragment's own view.
     */
    override val snackBarRootView: View
        get() = parentFragment?.requireView() ?: requireView()

    protected open fun onStateExpanded() = Unit
    protected open fun onSlide(slideOffset: Float) = Unit

    override var isBackPressed: Boolean = true
        set(value) {
            field = value
            // Besides storing the flag, back-press handling in commonScreen is switched on or off.
            commonScreen.setBackPressEnabled(value)
        }

    final override val scrollView: NestedScrollView? get() = commonScreen.getScrollView()
    final override val refreshView: SwipeRefreshLayout? get() = commonScreen.getRefreshView()
    final override val progressViewTop: ProgressBar? get() = commonScreen.getProgressViewTop()
    final override val progressViewCenter: ProgressBar? get() = commonScreen.getProgressViewCenter()
    final override val progressViewBottom: ProgressBar? get() = commonScreen.getProgressViewBottom()
    /**
     * Throws IllegalStateException while commonScreen has no layout.
     */
    final override val layout: View get() = commonScreen.getLayout() ?: error("Layout must be set")
    /**
     * Throws IllegalStateException while commonScreen holds no binding; layoutBinding is the
     * nullable alternative.
     */
    final override val binding: T
        get() = commonScreen.getLayoutBinding()
            ?: error("View data binding must be init")
    final override val placeholder: ViewDataBinding? get() = commonScreen.getPlaceholderBinding()

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private val bottomCallback = BottomSheetDialogCallback()

    /**
     * Navigation and message requests go through commonScreen rather than being handled here.
     */
    protected fun setNavigate(item: Navigate) = commonScreen.setNavigate(item)
    protected fun setMessage(state: Message?) = commonScreen.setMessage(state)
}
