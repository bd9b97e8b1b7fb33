/*
 * Base for the app's fragments, linking their lifecycle to the home activity. On resume it clears
 * the activity's loading state unless hideLoadingOnResume is false, refreshes the options menu and
 * allows item clicks again. setAllowItemClick(false) blocks clicks for a limited time, and
 * isAllowItemClick also refuses them while the fragment is detached. A custom enter or exit
 * animation can be set once through customFragmentAnimationId. A pre-draw listener can skip a set
 * number of frames. Subclasses must implement cleanUp.
 */
package ru.zendavex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import ru.zendavex.app.LPApplication;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    // root view
    protected View root;
    private boolean fullScreenMode;
    private boolean hiddenStatusBar;

    protected View actionBarView;

    private boolean allowItemClick = true;

    /**
     * Values: -1 means the default animation, a positive value is an animation resource, and 0
     * means an instant invisible transition; after the positive or 0 case it goes back to -1.
     */
    public int customFragmentAnimationId = -1;
    public boolean isRootFragment = false;

    public BaseFragment parentFragment;
    public String previousFragmentTAG;

    protected boolean hideLoadingOnResume = true;
    protected boolean needUpdateAfterResume = false;

    /**
     * Number of draw passes preDrawListener cancels before drawing resumes.
     */
    protected int onDrawSkipFrameCountdown = 0;
    protected ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view always starts with clicks allowed, whatever state the previous view left.
        setAllowItemClick(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adjustForStatusBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hideLoadingOnResume) {
            // Done on every resume unless a subclass has set hideLoadingOnResume to false.
            UserHomeActivity.getInstance().setFragmentIsLoading(false);
        }

        UserHomeActivity.getInstance().supportInvalidateOptionsMenu();
        setAllowItemClick(true);
    }

    public void onPostResume() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the status bar state at pause; hideStatusBar reads it together with
        // fullScreenMode.
        hiddenStatusBar = LPApplication.getInstance().isStatusBarHidden();
    }

    private void adjustForStatusBar() {
    }

    private void restoreStatusBar() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (customFragmentAnimationId > 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), customFragmentAnimationId);
            customFragmentAnimationId = -1;
            return animation;
        } else if (customFragmentAnimationId == 0) {
            // Alpha stays at 0 for zero duration, so the fragment switches instantly without being
            // seen.
            Animation fadeOut = new AlphaAnimation(0.0f, 0.0f);
            fadeOut.setDuration(0);
            customFragmentAnimationId = -1;
            return fadeOut;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        restoreStatusBar();
        super.onDestroyView();
    }

    private void hideStatusBar() {
        try {
            // hide StatusBar for full screen dialogs
            if (fullScreenMode && hiddenStatusBar) {
                LPApplication.getInstance().switchStatusBarVisibility(getActivity(), true);
            }
        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }

    public String getActionBarTitle() {
        return null;
    }

    public void updateUI() {
    }

    public abstract void cleanUp();

    public void onInitEvent() {
        UserHomeActivity activity = UserHomeActivity.getInstance();
        if (activity != null) {
            LPApplication.hideSoftKeyboard(activity, 0);
        }
    }

    public void onBackEvent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean isAllowItemClick() {
        // A detached fragment never accepts clicks, whatever the flag says.
        if (getActivity() == null) return false;
        return allowItemClick;
    }

    protected void addPreDrawListener() {
        if (preDrawListener == null) {
            // Only builds the listener; it has no effect until it is added to a view's
            // ViewTreeObserver.
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning false cancels the current draw; with a countdown of 2, two passes
                    // are skipped and the third draws.
                    if (onDrawSkipFrameCountdown > 0) {
                        onDrawSkipFrameCountdown--;
                        return false;
                    }
                    return true;
                }
            };
        }
    }

    public void setAllowItemClick(boolean allowItemClick) {
        this.allowItemClick = allowItemClick;
        // Each disable schedules its own re-enable 1500 ms later on the calling thread's looper,
        // so a timer from an earlier disable can end a later block early.
        if (!allowItemClick) {
            // allowing after 1.5 sec
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAllowItemClick();
                }
            }, 1500);
        }
    }

    public View getRootView() {
        return root;
    }

    /**
     * Overload without arguments, used by the delayed runnable so that re-enabling schedules no
     * further timer.
     */
    public void setAllowItemClick() {
        this.allowItemClick = true;
    }


}
