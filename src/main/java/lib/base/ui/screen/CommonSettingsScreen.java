/*
 * Holds the view and state logic that every kind of screen delegates to, reaching the screen only
 * through SettingsScreen. onCreateView builds a FrameLayout around the screen's binding, keeps
 * references to the wrappers and progress bars, hooks up insets, the keyboard and the back press,
 * and applies the current state. onDestroyView undoes those hooks and drops every view reference.
 * The state lives in a field that outlasts that cycle, so a state set while no view exists is
 * applied by the next onCreateView. The view model's flows are observed anew with each view, tied
 * to the screen's lifecycle owner.
 */
package lib.base.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lib.base.extensions.ViewExtKt;
import lib.base.extensions.WindowExtKt;
import lib.base.ui.BindActivity;
import lib.base.ui.viewmodels.BaseViewModel;

/**
 * The work shared by the screens (activity, fragment, dialog and bottom sheet), which forward their
 * view and lifecycle calls here: builds the view around the screen's binding (scroll, refresh,
 * progress bars), applies screen states, messages and navigation, also those the view model sends,
 * and handles system bars, insets, the keyboard and the back press.
 *
 * Views and bindings exist between onCreateView and onDestroyView; the getters return null outside
 * that period. The state is kept across view recreation.
 */
public class CommonSettingsScreen<T extends ViewDataBinding> {

    private final SettingsScreen<T> screen;

    /**
     * Stays None until something sets a state; onCreateView then replaces None with the screen
     * config's initial state.
     */
    private ScreenState state = ScreenState.None.INSTANCE;
    /**
     * Kept between views, but each onCreateView overwrites it with screen.isBackPressed().
     */
    private boolean isBackPressEnabled = true;
    /**
     * The last visibility reported, so the screen hears only of changes; it is reset in
     * onDestroyView.
     */
    private boolean isKeyboardVisible = false;

    private T layoutBinding;
    /**
     * Both placeholder fields stay null unless the screen names a placeholderId that exists in its
     * layout.
     */
    private ViewDataBinding placeholderBinding;
    private View placeholderView;
    private FrameLayout layout;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout refreshView;
    private ProgressBar progressViewTop;
    private ProgressBar progressViewCenter;
    private ProgressBar progressViewBottom;
    private View clicksBlocker;
    /**
     * Kept so that onDestroyView can take it off its dispatcher; it stays null when back presses
     * go through a plain dialog's key listener.
     */
    private OnBackPressedCallback backPressedCallback;
    /**
     * Kept so that onDestroyView can also take it off the tree observer directly.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Only keeps the screen: hosts create this during their own construction, before their
     * properties are set, so nothing is read from the screen here.
     */
    public CommonSettingsScreen(@NonNull SettingsScreen<T> screen) {
        this.screen = screen;
    }

    /**
     * Inflates the screen's layout as its binding and puts it into a frame that also holds the
     * progress bars: inside a NestedScrollView when the screen is scrollable, inside a
     * SwipeRefreshLayout when it is refreshable. Returns the frame, or null when the screen has no
     * layout.
     */
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = screen.getLayoutId();
        // 0 means the screen has no layout; no view is built, and the view fields stay null.
        if (layoutId == 0) {
            return null;
        }
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // root is passed as parent without attaching, so the binding root gets params generated
        // for a FrameLayout. DataBindingUtil.inflate gives null when the mapper has no binding for
        // the layout, as DataBinderMapperImpl does for unknown ids.
        T binding = DataBindingUtil.inflate(inflater, layoutId, root, false, screen.getBindingComponent());
        if (binding == null) {
            throw new IllegalStateException(
                    context.getResources().getResourceName(layoutId) + " is not a binding layout");
        }
        // Lets LiveData used in the layout's expressions update the views while the owner is
        // active.
        binding.setLifecycleOwner(screen.getLifecycleOwner());

        // Both wrappers are always created, even when unused, so getScrollView and getRefreshView
        // are non-null while the view exists, and applyState can always call setRefreshing.
        scrollView = new NestedScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setOverScrollMode(screen.isOverScroll() ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
        refreshView = new SwipeRefreshLayout(context);
        // The refresh gesture is disabled unless the screen is refreshable, though the listener is
        // set either way.
        refreshView.setEnabled(screen.isRefreshable());
        refreshView.setOnRefreshListener(screen::onRefresh);

        View content = binding.getRoot();
        // The scroll view goes inside the refresh layout. For example, a scrollable, refreshable
        // screen gives frame, then SwipeRefreshLayout, then NestedScrollView, then the binding
        // root; a screen that is only scrollable has no refresh layout in its tree.
        if (screen.isScrollable()) {
            scrollView.addView(content);
            content = scrollView;
        }
        if (screen.isRefreshable()) {
            refreshView.addView(content);
            content = refreshView;
        }
        // A wrapper gets match-parent params so that it fills the frame, while a bare binding root
        // keeps the params its layout declared.
        if (content != binding.getRoot()) {
            content.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.addView(content);

        // Clicks are swallowed by this overlay while a progress state blocks them
        clicksBlocker = new View(context);
        // Added after the content, so it lies above it, and it takes both clicks and focus, which
        // then never reach the views beneath while it is visible.
        clicksBlocker.setClickable(true);
        clicksBlocker.setFocusable(true);
        clicksBlocker.setVisibility(View.GONE);
        root.addView(clicksBlocker, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added after the blocker, so the bars are drawn above it; the center bar is the round
        // spinner, and the top and bottom bars are horizontal.
        progressViewTop = createProgressBar(root, true, Gravity.TOP);
        progressViewCenter = createProgressBar(root, false, Gravity.CENTER);
        progressViewBottom = createProgressBar(root, true, Gravity.BOTTOM);
        int progressColor = screen.getProgressColor();
        // 0 means no colour was given; the bars get their tint in createProgressBar.
        if (progressColor != 0) {
            refreshView.setColorSchemeColors(progressColor);
        }

        int placeholderId = screen.getPlaceholderId();
        if (placeholderId != 0) {
            // Searched within the binding root's tree; when no view has that id, a Placeholder
            // state does nothing beyond what a Root state does.
            placeholderView = binding.getRoot().findViewById(placeholderId);
            if (placeholderView != null) {
                // Non-null only when the view is the root of a binding, since getBinding reads the
                // tag that setRootTag leaves on such a root.
                placeholderBinding = DataBindingUtil.getBinding(placeholderView);
            }
        }

        // The fields are set only once the tree is complete, so applyState and the view model
        // observers below see every view.
        layoutBinding = binding;
        layout = root;

        setInsets(root);
        setKeyboardListener(root);
        // The screen's setting replaces any value passed to setBackPressEnabled before the view
        // existed.
        isBackPressEnabled = screen.isBackPressed();
        setBackPressed();

        // A state set earlier, or kept from the previous view, is left in place; only None is
        // replaced by the config's initial state.
        if (state instanceof ScreenState.None) {
            state = screen.getScreenConfig().getState();
        }
        // Applied now that the views exist; the view model's observers are registered afterwards,
        // so a state they deliver later replaces this one.
        applyState();
        observeViewModel();
        return root;
    }

    /**
     * Applies the system bar colours and appearance and keeps the screen on if asked. Screens that
     * are dialogs set up their own window.
     */
    public void onResume() {
        // A non-null getDialogFragment() marks a screen shown as a dialog; a fragment nested
        // inside a dialog gets here and reaches the dialog's window through getWindow().
        if (screen.getDialogFragment() != null) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The bar colours are resource ids, resolved against the window's context; 0 leaves the
        // current colour in place.
        if (screen.getStatusBarColor() != 0) {
            window.setStatusBarColor(ContextCompat.getColor(window.getContext(), screen.getStatusBarColor()));
        }
        if (screen.getNavigationBarColor() != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(window.getContext(), screen.getNavigationBarColor()));
        }
        // The light flags are set on every resume, true or false, so returning from a screen with
        // other settings restores this one's look.
        WindowExtKt.setStatusBarLight(window, screen.isStatusBarLight());
        WindowExtKt.setNavigationBarLight(window, screen.isNavigationBarLight());
        // Only ever switched on here; onPause switches it off again.
        if (screen.isKeepScreenOn()) {
            WindowExtKt.setKeepScreenOn(window, true);
        }
    }

    public void onPause() {
        // Mirrors onResume: only non-dialog screens that asked to keep the screen on clear the
        // flag.
        if (screen.getDialogFragment() != null || !screen.isKeepScreenOn()) {
            return;
        }
        Window window = getWindow();
        if (window != null) {
            WindowExtKt.setKeepScreenOn(window, false);
        }
    }

    public void onDestroyView() {
        if (layout != null) {
            ViewTreeObserver observer = layout.getViewTreeObserver();
            // isAlive is checked because calls on a dead ViewTreeObserver throw an
            // IllegalStateException.
            if (keyboardListener != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(keyboardListener);
            }
            layout.setOnApplyWindowInsetsListener(null);
        }
        if (backPressedCallback != null) {
            // Removing the callback keeps presses from reaching a screen whose views are gone.
            backPressedCallback.remove();
        }
        if (layoutBinding != null) {
            // unbind takes the binding's listeners off the data it observed.
            layoutBinding.unbind();
        }
        // Everything tied to the view is cleared, while state and isBackPressEnabled stay for the
        // next onCreateView.
        backPressedCallback = null;
        keyboardListener = null;
        isKeyboardVisible = false;
        layoutBinding = null;
        placeholderBinding = null;
        placeholderView = null;
        layout = null;
        scrollView = null;
        refreshView = null;
        progressViewTop = null;
        progressViewCenter = null;
        progressViewBottom = null;
        clicksBlocker = null;
    }

    /**
     * Called by the host after it dispatched the event: with isKeyboardAutoHide, a touch that ends
     * outside the focused text field hides the keyboard and clears the focus.
     *
     * @return true when the keyboard was hidden
     */
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Only the closing UP of a gesture counts, so a touch that starts outside the field but
        // lifts inside it keeps the keyboard.
        if (layout == null || !screen.isKeyboardAutoHide() || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        View focused = layout.findFocus();
        // Focus on something other than an EditText, or an event that ViewExtKt.isContainsXY
        // places within the focused view, leaves the keyboard alone.
        if (!(focused instanceof EditText) || ViewExtKt.isContainsXY(focused, event)) {
            return false;
        }
        InputMethodManager manager =
                (InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        // The focus is cleared even when no InputMethodManager was found.
        focused.clearFocus();
        return true;
    }

    public ScreenState getState() {
        return state;
    }

    /**
     * Progress shows the bar of its type (and blocks clicks if asked), Root shows the content and
     * Placeholder the placeholder view; both end a pull-to-refresh. None changes nothing. Set before
     * the view exists, the state is applied in onCreateView.
     */
    public void setScreenState(@NonNull ScreenState value) {
        // Stored before it is applied, so a state set while no view exists is not lost.
        state = value;
        applyState();
    }

    public boolean isBackPressEnabled() {
        return isBackPressEnabled;
    }

    /**
     * While disabled, back presses are swallowed.
     */
    public void setBackPressEnabled(boolean value) {
        isBackPressEnabled = value;
    }

    public T getLayoutBinding() {
        return layoutBinding;
    }

    /**
     * The binding of the view with the screen's placeholderId in its layout, if that view is the
     * root of an included binding layout.
     */
    public ViewDataBinding getPlaceholderBinding() {
        return placeholderBinding;
    }

    public View getLayout() {
        return layout;
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public SwipeRefreshLayout getRefreshView() {
        return refreshView;
    }

    public ProgressBar getProgressViewTop() {
        return progressViewTop;
    }

    public ProgressBar getProgressViewCenter() {
        return progressViewCenter;
    }

    public ProgressBar getProgressViewBottom() {
        return progressViewBottom;
    }

    /**
     * Shows the message as a long snackbar on the screen's snackBarRootView, with its action when
     * it has both a label and an action.
     */
    public void setMessage(@Nullable Message message) {
        // A message that comes while there is no view is dropped, not queued.
        if (message == null || layout == null) {
            return;
        }
        View rootView = screen.getSnackBarRootView();
        CharSequence text;
        Integer actionTextId;
        Function0<Unit> action;
        if (message instanceof Message.TextMessage) {
            Message.TextMessage item = (Message.TextMessage) message;
            text = item.getMessage();
            actionTextId = item.getActionTextId();
            action = item.getAction();
        } else if (message instanceof Message.ResourceMessage) {
            Message.ResourceMessage item = (Message.ResourceMessage) message;
            // The (Object[]) cast passes the array as the varargs themselves, not as one argument;
            // for example a string "%1$d new" with args {3} gives "3 new".
            text = rootView.getContext().getString(item.getResId(), (Object[]) item.getArgs());
            actionTextId = item.getActionTextId();
            action = item.getAction();
        } else {
            // A message of any other subtype shows nothing.
            return;
        }
        Snackbar snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        // A label without an action, or an action without a label, gives a plain snackbar.
        if (actionTextId != null && action != null) {
            snackbar.setAction(actionTextId, view -> action.invoke());
        }
        // The background is a colour resource id; 0 keeps Snackbar's default tint.
        if (screen.getSnackBarBackground() != 0) {
            snackbar.setBackgroundTint(ContextCompat.getColor(rootView.getContext(), screen.getSnackBarBackground()));
        }
        snackbar.show();
    }

    /**
     * To navigates with its options (and may finish the activity), Top clears the back stack
     * first, MoveTo replaces the current destination and Back pops one destination.
     */
    public void setNavigate(@Nullable Navigate item) {
        if (item == null) {
            return;
        }
        // getNavigator() is used without a null check; every case below needs a controller.
        NavController navigator = screen.getNavigator();
        if (item instanceof Navigate.To) {
            Navigate.To to = (Navigate.To) item;
            navigator.navigate(to.getId(), to.getArgs(), to.getOptions());
            // finish() runs only after navigate has returned.
            if (to.isActivityFinish()) {
                screen.getFragmentActivity().finish();
            }
        } else if (item instanceof Navigate.Top) {
            Navigate.Top top = (Navigate.Top) item;
            // Popping inclusively up to the graph's own id empties the back stack, so the target
            // becomes its only entry.
            NavOptions options = new NavOptions.Builder()
                    .setPopUpTo(navigator.getGraph().getId(), true)
                    .build();
            navigator.navigate(top.getId(), top.getArgs(), options);
        } else if (item instanceof Navigate.MoveTo) {
            Navigate.MoveTo moveTo = (Navigate.MoveTo) item;
            NavDestination current = navigator.getCurrentDestination();
            // With no current destination, the options are null, and the move becomes a plain
            // navigate that keeps the back stack.
            NavOptions options = current == null ? null : new NavOptions.Builder()
                    .setPopUpTo(current.getId(), true)
                    .build();
            navigator.navigate(moveTo.getId(), moveTo.getArgs(), options);
        } else if (item instanceof Navigate.Back) {
            navigator.popBackStack();
        }
    }

    private ProgressBar createProgressBar(FrameLayout root, boolean isHorizontal, int gravity) {
        Context context = root.getContext();
        // The horizontal style needs the three-argument constructor; the one-argument constructor
        // gives the default round spinner.
        ProgressBar progressBar = isHorizontal
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        // Indeterminate, and hidden until showProgress selects this bar.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        if (screen.getProgressColor() != 0) {
            // getProgressColor is used as a colour value here and in setColorSchemeColors, while
            // the bar and snackbar colours are resource ids.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(screen.getProgressColor()));
        }
        // Horizontal bars span the width while the spinner wraps its size; the gravity pins each
        // one to the top, center or bottom of the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                isHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity);
        root.addView(progressBar, params);
        return progressBar;
    }

    private void applyState() {
        // With no view, the state waits in its field until onCreateView.
        if (layout == null) {
            return;
        }
        // Progress leaves the placeholder and the refresh indicator as they are.
        if (state instanceof ScreenState.Progress) {
            ScreenState.Progress progress = (ScreenState.Progress) state;
            showProgress(progress.getType());
            clicksBlocker.setVisibility(progress.isClicksBlocked() ? View.VISIBLE : View.GONE);
        } else if (state instanceof ScreenState.Root || state instanceof ScreenState.Placeholder) {
            showProgress(null);
            clicksBlocker.setVisibility(View.GONE);
            // A pull-to-refresh ends once the content or the placeholder is shown.
            refreshView.setRefreshing(false);
            if (placeholderView != null) {
                // Root hides the placeholder and Placeholder shows it.
                placeholderView.setVisibility(state instanceof ScreenState.Placeholder ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void showProgress(@Nullable ProgressType type) {
        // A null type hides all three bars, and at most one bar is visible at a time.
        progressViewTop.setVisibility(type == ProgressType.Top ? View.VISIBLE : View.GONE);
        progressViewCenter.setVisibility(type == ProgressType.Center ? View.VISIBLE : View.GONE);
        progressViewBottom.setVisibility(type == ProgressType.Bottom ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the window insets to the screen; they are requested again whenever the frame is
     * attached, since it may join a window that already dispatched them.
     */
    private void setInsets(FrameLayout root) {
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            // The insets are returned unconsumed, so child views still receive them.
            screen.onWindowInsets(insets);
            return insets;
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
                view.requestApplyInsets();
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    /**
     * The keyboard counts as open while it covers more than KEYBOARD_FACTOR of the window; the
     * screen hears of each change.
     */
    private void setKeyboardListener(FrameLayout root) {
        keyboardListener = () -> {
            // The root view's height is the whole window, while the visible frame's bottom stops
            // at the keyboard's top edge.
            View rootView = root.getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = rootView.getHeight();
            // For example, a 2000 px window whose visible frame ends at 1200 has 800 px covered,
            // and the keyboard counts as open when 800 exceeds 2000 × KEYBOARD_FACTOR.
            boolean isVisible = height - visible.bottom > height * BindActivity.KEYBOARD_FACTOR;
            if (isVisible != isKeyboardVisible) {
                isKeyboardVisible = isVisible;
                screen.onKeyboardVisible(isVisible);
            }
        };
        // Copied into a local, so the attach callbacks keep this listener even after onDestroyView
        // clears the field.
        ViewTreeObserver.OnGlobalLayoutListener listener = keyboardListener;
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View view) {
                // Registered on each attach, when the view's observer is the window's one, and
                // removed again on each detach.
                view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View view) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }

    /**
     * A back press goes on as normal only while enabled and when the screen's onBackPressedEvent
     * returns true; otherwise it is swallowed. Presses reach a screen shown as a dialog through its
     * dialog, all others through the activity.
     */
    private void setBackPressed() {
        DialogFragment dialogFragment = screen.getDialogFragment();
        Dialog dialog = dialogFragment != null ? dialogFragment.getDialog() : null;
        // A plain Dialog has no OnBackPressedDispatcher, so the back key is caught with a key
        // listener; returning true consumes the key-up, the event on which a dialog handles back.
        if (dialog != null && !(dialog instanceof ComponentDialog)) {
            dialog.setOnKeyListener((dialogInterface, keyCode, event) ->
                    keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && !isBackPressAllowed());
            return;
        }
        OnBackPressedDispatcher dispatcher = dialog != null
                ? ((ComponentDialog) dialog).getOnBackPressedDispatcher()
                : screen.getFragmentActivity().getOnBackPressedDispatcher();
        // Enabled from the start and added with the lifecycle owner, so the dispatcher uses it
        // only while that owner is started and drops it when the owner is destroyed.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isBackPressAllowed()) {
                    return;
                }
                // Passes the press on to the next callback, or the default handling
                setEnabled(false);
                // While disabled, this callback is skipped, so the press reaches the callbacks
                // added before it; re-enabling it afterwards keeps it for the next press.
                dispatcher.onBackPressed();
                setEnabled(true);
            }
        };
        dispatcher.addCallback(screen.getLifecycleOwner(), backPressedCallback);
    }

    private boolean isBackPressAllowed() {
        // Short-circuit: onBackPressedEvent is asked only while back presses are enabled.
        return isBackPressEnabled && screen.onBackPressedEvent();
    }

    /**
     * The window the screen's view is shown in: that of the nearest dialog among the parent
     * fragments, else the activity's.
     */
    @Nullable
    private Window getWindow() {
        if (screen instanceof Fragment) {
            // All ancestors are walked, so a fragment several levels inside a dialog still gets
            // the dialog's window; a DialogFragment without a dialog is passed over.
            for (Fragment parent = ((Fragment) screen).getParentFragment(); parent != null; parent = parent.getParentFragment()) {
                if (parent instanceof DialogFragment && ((DialogFragment) parent).getDialog() != null) {
                    return ((DialogFragment) parent).getDialog().getWindow();
                }
            }
        }
        return screen.getFragmentActivity().getWindow();
    }

    /**
     * Applies the states, messages and navigation the view model sends, while the screen is at
     * least started.
     */
    private void observeViewModel() {
        // A screen without a view model observes nothing.
        BaseViewModel viewModel = screen.getViewModel();
        if (viewModel == null) {
            return;
        }
        LifecycleOwner owner = screen.getLifecycleOwner();
        // Each flow becomes LiveData observed with the screen's lifecycle owner, so values arrive
        // on the main thread and only while that owner is at least started.
        FlowLiveDataConversions.asLiveData(viewModel.getScreenState()).observe(owner, this::setScreenState);
        FlowLiveDataConversions.asLiveData(viewModel.getMessage()).observe(owner, this::setMessage);
        FlowLiveDataConversions.asLiveData(viewModel.getNavigate()).observe(owner, this::setNavigate);
    }
}
