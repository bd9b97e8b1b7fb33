/*
 * Expandable list with a fixed overscroll distance and a way to size itself to its rows. init
 * converts the distance from dp once, and overScrollBy passes it in place of the limit it
 * receives. setListViewHeightBasedOnChildren builds every visible row through the adapter,
 * measures it and writes the total into the layout params. Nothing here calls that method, so its
 * owner must call it after data or expansion changes, and layout params must already be set.
 */
package ru.zendavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list that bounces a little past its ends, and that can size itself to all of its
 * rows so that it can sit inside a scrolling parent.
 */
public class BounceListView extends ExpandableListView {

	private static final int MAX_OVERSCROLL_DP = 60;

	private int maxOverScrollY;

	public BounceListView(Context context) {
		super(context);
		init(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// With a density of 3.0 this gives 180 px; the fraction is truncated by the int cast.
		maxOverScrollY = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
								   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The vertical limit passed in is replaced by the field for touch and non-touch calls
		// alike, since isTouchEvent is passed through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, this.maxOverScrollY, isTouchEvent);
	}

	/**
	 * Sets the list's height to the sum of its group rows, the child rows of expanded groups and
	 * the dividers. toggledGroup is a group about to be expanded or collapsed (counted in its new
	 * state), or -1 for none.
	 */
	public void setListViewHeightBasedOnChildren(int toggledGroup) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null) {
			return;
		}

		// Before the first layout getWidth() is 0, so the screen width stands in and rows are
		// measured as if the list spanned the display.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		// UNSPECIFIED lets each row report its full wrapped height, however tall.
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int rows = 0;
		int height = 0;

		for (int group = 0; group < adapter.getGroupCount(); group++) {
			boolean expanded = isGroupExpanded(group);
			// Flipping the state here lets the height be worked out before the expand or collapse
			// is applied.
			if (group == toggledGroup) {
				expanded = !expanded;
			}

			// A null convertView makes the adapter build a fresh view for every row, so nothing is
			// recycled and the cost grows with the row count.
			height += measureRow(adapter.getGroupView(group, expanded, null, this), widthSpec, heightSpec);
			rows++;

			if (expanded) {
				for (int child = 0; child < adapter.getChildrenCount(group); child++) {
					boolean isLast = child == adapter.getChildrenCount(group) - 1;
					height += measureRow(adapter.getChildView(group, child, isLast, null, this), widthSpec, heightSpec);
					rows++;
				}
			}
		}

		ViewGroup.LayoutParams params = getLayoutParams();
		// Dividers sit only between rows: 3 rows of 48 px with 2 px dividers and 8 px padding at
		// top and bottom give 144 + 4 + 16 = 164.
		params.height = height + getDividerHeight() * Math.max(0, rows - 1) + getPaddingTop() + getPaddingBottom();
		setLayoutParams(params);
		requestLayout();
	}

	private int measureRow(View row, int widthSpec, int heightSpec) {
		// A view built without a parent may have no params; list params with wrap-content height
		// are attached before it is measured.
		if (row.getLayoutParams() == null) {
			row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		row.measure(widthSpec, heightSpec);
		return row.getMeasuredHeight();
	}
}
