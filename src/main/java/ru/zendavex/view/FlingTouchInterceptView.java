/*
 * Routes touches to registered row views, usually FlingListItemView, so that rows can be swiped
 * and held open in delete mode. onInterceptTouchEvent offers each event to the rows and takes over
 * the gesture once a row claims it or delete mode is on. onTouchEvent then sends events to flinged
 * rows at visible positions, closes an open row on release and works out the container's
 * deleteModeIsActive again. Rows are registered with addTouchListener, removed once they are
 * detached, and filtered by the range set with setRVVisibleItemPosition.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sirenapp.app.R;

import java.util.HashMap;

public class FlingTouchInterceptView extends RelativeLayout {

	private Context mContext;
	
	/**
	 * Used as a set, with each row stored as both key and value; it is read under its own lock.
	 */
	private HashMap<ViewGroup, ViewGroup> listener = new HashMap<ViewGroup, ViewGroup>();
	/**
	 * Detached rows are collected here during the loop and removed after it, because removing them
	 * inside the loop over listener would break the iteration.
	 */
	public HashMap<ViewGroup, ViewGroup> markToRemove  = new HashMap<ViewGroup, ViewGroup>();
	public boolean deleteModeIsActive = false;
	private int firstVisibleItemPosition;
	private int lastVisibleItemPosition;

	public FlingTouchInterceptView(Context context) {
		super(context);
		mContext = context;
	}
	
	public FlingTouchInterceptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public FlingTouchInterceptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a row open, every event is intercepted so that a tap reaches onTouchEvent, which
		// closes the row, instead of reaching the children.
		if(deleteModeIsActive) return true;

		boolean rtnValue = super.onInterceptTouchEvent(ev);

		boolean someViewTouched = false;
		synchronized (listener) {
			for (ViewGroup vg : listener.values()) {
				if(!deleteModeIsActive) {
					// Rows get the event directly during interception; the first row that returns
					// true wins.
					if (vg.onTouchEvent(ev)) {
						someViewTouched = true;
						break;
					}
				}
			}
		}


		if(someViewTouched) return true;
		
		return rtnValue;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rtnValue = false;
		boolean superRtnValue = super.onTouchEvent(event);
		
		boolean viewActiveInDeleteMode = false;
		boolean justResetAnActiveView = false;
		// Starts as the current state and becomes the new deleteModeIsActive after the loop.
		boolean exitDeleteModeIsNeeded = deleteModeIsActive;

		synchronized (listener) {
			for (ViewGroup vg : listener.values()) {

				if(vg instanceof  FlingListItemView) {
					FlingListItemView itemViewGroup = (FlingListItemView) vg;
					if (vg.getParent() == null) {
						markToRemove.put(vg, vg);
					} else {

						// Recycled rows whose stored position falls outside the inclusive visible
						// range are skipped.
						if (itemViewGroup.position >= firstVisibleItemPosition && itemViewGroup.position <= lastVisibleItemPosition) {
							if (itemViewGroup.isFlinged) {
								// In delete mode only the open row receives events.
								if (!deleteModeIsActive || (deleteModeIsActive && itemViewGroup.deleteModeIsActive)) {
									vg.onTouchEvent(event);
									rtnValue = true;
								}
							}

							// On any action other than down or move, an open row that is not
							// animating is closed and the event goes unclaimed; if it is still
							// animating, delete mode is kept.
							if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
								if (deleteModeIsActive) {
									if (itemViewGroup.deleteModeIsActive && !itemViewGroup.underAnimation) {
										itemViewGroup.resetViewState(vg.findViewById(R.id.flinge_container), true, false, false, null);
										justResetAnActiveView = true;
										rtnValue = false;
									} else if (itemViewGroup.deleteModeIsActive) {
										exitDeleteModeIsNeeded = true;
									}
								} else if (itemViewGroup.deleteModeIsActive) {
									exitDeleteModeIsNeeded = true;
								}
							}

							if (itemViewGroup.deleteModeIsActive)
								viewActiveInDeleteMode = true;
						}
					}
				}
			}

			this.deleteModeIsActive = exitDeleteModeIsNeeded;
		}

		// Delete mode ends when a row was just closed or when no visible row is open.
		if (justResetAnActiveView || !viewActiveInDeleteMode) {
			deleteModeIsActive = false;
		}

		synchronized (markToRemove) {
			for(ViewGroup vweRemoved: markToRemove.keySet()){
				listener.remove(vweRemoved);
			}
			markToRemove.clear();
		}

		// With no rows registered, no row can be open.
		if(listener.size() == 0) {
			deleteModeIsActive = false;
		}
		
		return rtnValue || deleteModeIsActive || superRtnValue;
	}
	/**
	 * Returns the live map itself.
	 */
	public synchronized HashMap<ViewGroup, ViewGroup> getListenersList() {
		return listener;
	}

	public synchronized void addTouchListener(ViewGroup view) {
		listener.put(view, view);
	}
	
	public synchronized void clearTouchListenerList() {
		listener.clear();
		deleteModeIsActive = false;
	}

	/**
	 * Stores the inclusive range of adapter positions that onTouchEvent checks each row's position
	 * against.
	 */
	public void setRVVisibleItemPosition(int firstVisibleItemPosition, int lastVisibleItemPosition) {
		this.firstVisibleItemPosition = firstVisibleItemPosition;
		this.lastVisibleItemPosition = lastVisibleItemPosition;
		Log.d("TEST", "VisibleItemPosition = "+firstVisibleItemPosition + " / "+ lastVisibleItemPosition);
	}
}
