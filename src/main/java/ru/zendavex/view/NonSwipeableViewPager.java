/*
 * ViewPager with a swipe flag: when it is false, both touch methods return false without calling
 * the base class, so drags reach the pages and never move the pager.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be turned off; pages then change only through
 * setCurrentItem (for example from tabs).
 */
public class NonSwipeableViewPager extends ViewPager {

	private boolean enableSwipe = true;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableSwipe(boolean enableSwipe) {
		this.enableSwipe = enableSwipe;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Short-circuit: while swiping is off the base class gets no events at all, not even the
		// down event.
		return enableSwipe && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return enableSwipe && super.onTouchEvent(ev);
	}
}
