/*
 * Builds and shows a popup whose content is inflated again from a layout resource on every show.
 * The popup either fills the screen below the status bar or sits at caller-set coordinates.
 * Callers register view listeners and callbacks first. show runs init, which sizes the window,
 * inflates and attaches the content, wires the stored listeners and calls the configuration
 * callback, then posts showAtLocation to a Handler. reInit saves state, dismisses without firing
 * the dismiss listener, and shows again.
 */
package ru.zendavex.utill;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.sirenapp.app.R;

import java.util.HashMap;

import ru.zendavex.app.LPApplication;
import ru.zendavex.ui.UserHomeActivity;

public class LPPopupWindow extends PopupWindow {

    /**
     * Any windowType other than this value skips full-screen sizing in init and is shown at posX,
     * posY in show.
     */
    public static final int POPUP_WINDOW_TYPE_FULL_SCREEN = 0;
    public static final int POPUP_WINDOW_TYPE_WINDOW = 1;

    /**
     * Never cleared by this class, so data put here before reInit is still present when the window
     * is rebuilt.
     */
    public Bundle stateKeeper = new Bundle();

    private int posX;
    private int posY;
    /**
     * Keyed by view id, so a second listener for the same id replaces the first; entries are
     * applied again on every init.
     */
    private HashMap<Integer, Object> listeners = new HashMap<>();
    private int layoutId;
    private int viewGroupId;
    private boolean reduceWindowSizeForTablets = true;
    private int windowType;
    private int animStyle = R.style.pop_animation;
    private AppCompatActivity context = null;
    private OnDismissListener onDismissListener;
    private onConfigurationChanged onConfigurationChangedListener;
    private onSaveState onSaveStateListener;

    public interface onConfigurationChanged{
        void onConfigurationChanged();
    }

    public interface onSaveState{
        void onSaveState();
    }

    public LPPopupWindow(AppCompatActivity context, int viewGroupId, int layoutId, int windowType, OnDismissListener onDismissListener)
    {
        super(context);
        this.context = context;
        this.viewGroupId = viewGroupId;
        this.layoutId = layoutId;
        this.windowType = windowType;
        this.onDismissListener = onDismissListener;
        this.setOnDismissListener(onDismissListener);
    }

    /**
     * Leaves viewGroupId, layoutId and windowType at 0 and sets no dismiss listener; windowType 0
     * means full-screen sizing in init.
     */
    public LPPopupWindow(AppCompatActivity context)
    {
        super();
        this.context = context;
    }

    public void addOnConfigurationChangedListener(onConfigurationChanged onConfigurationChangedListener)
    {
        this.onConfigurationChangedListener = onConfigurationChangedListener;
    }

    public void addOnSaveStateListener(onSaveState onSaveStateListener)
    {
        this.onSaveStateListener = onSaveStateListener;
    }

    public void addViewListener(int viewId, Object listener) {
        listeners.put(viewId, listener);
    }

    private void setListener(int viewId, Object listener) {
        // Looks the view up in the current content view, so this only works once init has set it;
        // an id with no matching view is ignored.
        View view = getContentView().findViewById(viewId);
        if (view != null) {
            // Click listeners attach to any view, text watchers only to an EditText, and any other
            // listener type is dropped.
            if (listener instanceof View.OnClickListener && (view instanceof View)) {
                view.setOnClickListener((View.OnClickListener)listener);
            } else if (listener instanceof TextWatcher && view instanceof EditText) {
                ((EditText)view).addTextChangedListener((TextWatcher)listener);
            }
        }
    }

    private void init() {

        if(windowType == POPUP_WINDOW_TYPE_FULL_SCREEN)
        {
            // Example: a 1080x1920 display with a 63-pixel status bar starts at 1080x1857 before
            // the tablet and soft button bar deductions.
            int popupWindowWidth = LPApplication.displayMetrics.widthPixels;
            int popupWindowHeight = LPApplication.displayMetrics.heightPixels - LPApplication.getStatusBarHeight(context);
            if (LPApplication.isTablet && reduceWindowSizeForTablets) {
                // Each offset is subtracted twice, once per side, so the window is inset equally
                // on both edges.
                popupWindowWidth -= 2 * LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.popup_window_horizontal_offset);
                popupWindowHeight -= 2 * LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.popup_window_vertical_offset);
            }
            // Only above LOLLIPOP is the window attached in the decor and shortened by the soft
            // button bar height.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                setAttachedInDecor(true);
                popupWindowHeight -= LPApplication.getSoftButtonsBarSizePort(context);
            }
            this.setWidth(popupWindowWidth);
            this.setHeight(popupWindowHeight);
        }

        LinearLayout viewGroup = (LinearLayout) context.findViewById(viewGroupId);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, LayoutInflater.inflate attaches the new views to that root and
        // returns the root; with no root it returns the inflated layout itself.
        View popupWindowLayoutView = layoutInflater.inflate(layoutId, viewGroup);

        this.setContentView(popupWindowLayoutView);

        // Runs after setContentView because setListener finds views through getContentView.
        for (final int values : listeners.keySet()) {
            setListener(values, listeners.get(values));
        }

        // Called after the listeners are wired, so the callback can reach the freshly inflated
        // views.
        if(onConfigurationChangedListener != null){
            onConfigurationChangedListener.onConfigurationChanged();
        }

        this.setFocusable(true);

        if(!LPApplication.isTablet) {
            this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        this.setAnimationStyle(animStyle);
    }

    public void show()
    {
        show(false);
    }

    public void show(final boolean isFromAsync)
    {
        // Does nothing while already showing; for a UserHomeActivity it also waits until
        // UserHomeActivity.fragment is set, unless called from async code.
        if (!this.isShowing() && (isFromAsync || !(context instanceof UserHomeActivity) || UserHomeActivity.fragment != null)) {
            init();
            // The Handler uses the calling thread's looper, so showAtLocation runs after the
            // current message finishes, once init has completed.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (context != null) {
                            if(windowType == POPUP_WINDOW_TYPE_FULL_SCREEN){
                                // Full-screen windows are offset down by the status bar height;
                                // the parent is the drawer layout for UserHomeActivity and the
                                // content view otherwise.
                                showAtLocation((View) ((context instanceof UserHomeActivity) ? context.findViewById(R.id.drawer_layout) : context.findViewById(android.R.id.content)), LPApplication.isTablet ? Gravity.CENTER : Gravity.NO_GRAVITY, 0, LPApplication.getStatusBarHeight(context));
                            }
                            else{
                                showAtLocation((View) ((context instanceof UserHomeActivity) ? context.findViewById(R.id.drawer_layout) : context.findViewById(android.R.id.content)), LPApplication.isTablet ? Gravity.TOP : Gravity.NO_GRAVITY, posX, posY);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("error", String.valueOf(exception.toString()));
                            bundle.putString("stack trace", LPApplication.getStackTraceAsString(exception));
                            LPApplication.sendFireBaseEvent("POPUP SHOW", bundle);
                        } catch (Exception unexpectedException) {
                        }
                    }
                }
            });
        }
    }

    public void reInit()
    {
        if(onSaveStateListener != null){
            onSaveStateListener.onSaveState();
        }
        // Detached around dismiss so the owner's dismiss listener does not fire for this rebuild,
        // then restored.
        setOnDismissListener(null);
        if(this.isShowing())
        {
            dismiss();
        }
        setOnDismissListener(onDismissListener);
        // Goes through show(false), so a UserHomeActivity without a fragment does not get the
        // window back.
        show();
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setReduceWindowSize(boolean reduceWindowSizeForTablets) {
        this.reduceWindowSizeForTablets = reduceWindowSizeForTablets;
    }

    /**
     * Applied in init, so it must be set before show or reInit to take effect.
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }
}
