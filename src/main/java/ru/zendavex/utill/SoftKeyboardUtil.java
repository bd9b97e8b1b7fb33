/*
 * Detects soft-keyboard changes by adding a global-layout listener to an activity's decor view. On
 * every layout pass it compares the window's visible frame with the root view's height. The
 * anonymous listener keeps the last reported state, so callers hear only changes and not every
 * layout. Each call to observeSoftKeyBoard adds another observer, and that observer is removed
 * only after its listener has been collected.
 */
package ru.zendavex.utill;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Tells a listener when the soft keyboard opens or closes, worked out from how much of the
 * activity's window the keyboard covers.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyBoardHideListener {
        void onSoftKeyBoardVisibilityChanged(boolean isVisible, int keyboardHeight);
    }

    /**
     * A covered part larger than this share of the window counts as an open keyboard; smaller ones
     * are status and navigation bars.
     */
    private static final float MIN_KEYBOARD_SHARE = 0.15f;

    /**
     * Calls the listener whenever the keyboard opens, closes or changes height while open. The
     * listener is held weakly, and the observer removes itself once the listener is gone.
     */
    public static void observeSoftKeyBoard(Activity activity, OnSoftKeyBoardHideListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        final WeakReference<OnSoftKeyBoardHideListener> listenerRef = new WeakReference<>(listener);

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts as hidden, so a first layout with the keyboard already open is reported and
            // one with it closed is not.
            private boolean lastVisible = false;
            private int lastHeight = 0;
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                OnSoftKeyBoardHideListener l = listenerRef.get();
                if (l == null) {
                    // Removal happens on the first layout pass after collection, not at the moment
                    // the listener is collected.
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }

                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int windowHeight = decorView.getRootView().getHeight();
                // Example: a root height of 2000 px with a visible frame bottom of 1100 gives 900,
                // above 2000 × 0.15 = 300, so the keyboard counts as open; a 100 px navigation bar
                // gives 100, below 300, so it counts as closed.
                int keyboardHeight = windowHeight - visibleFrame.bottom;
                boolean visible = keyboardHeight > windowHeight * MIN_KEYBOARD_SHARE;

                // Height changes while hidden are ignored, and on closing the listener gets 0
                // rather than the bar height that is still covered.
                if (visible != lastVisible || (visible && keyboardHeight != lastHeight)) {
                    lastVisible = visible;
                    lastHeight = visible ? keyboardHeight : 0;
                    l.onSoftKeyBoardVisibilityChanged(visible, lastHeight);
                }
            }
        });
    }
}
