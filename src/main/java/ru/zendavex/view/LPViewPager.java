/*
 * ViewPager that lets zoomable photo pages keep a horizontal drag while they can still pan, before
 * it counts as a page turn. It also catches IllegalArgumentException from the base touch handling,
 * logs it and reports the event as not handled.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager for zoomable photos: a zoomed photo is panned before the pager turns the page, and the
 * pointer errors that pinch gestures can raise inside ViewPager are swallowed.
 */
public class LPViewPager extends ViewPager {

	private static final String TAG = "LPViewPager";

	public LPViewPager(Context context) {
		super(context);
	}

	public LPViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch) {
			// For an ImageViewTouch only its own canScroll(dx) counts: checkV and the touch point
			// are ignored and no deeper children are searched.
			return ((ImageViewTouch) v).canScroll(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// "pointerIndex out of range" after a pinch
			Log.w(TAG, "", e);
			// Returning false leaves the event to the children, so the gesture goes on without the
			// pager taking it over.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "", e);
			return false;
		}
	}
}
