// Stand-in for HListView (it.sephiroth.android.library.widget, "HorizontalVariableListView"), which no package registry serves: only the members this project calls.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A horizontal list: the adapter's views side by side in a row, top-aligned, each as wide as it
 * measures. Only the views on screen exist; views scrolled out are reused by view type. It scrolls
 * by dragging and flinging, and a tap on an enabled item calls the OnItemClickListener.
 */
public class HListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    /** Adapter position of the first child, and where that child's left edge is. */
    private int firstPosition;
    private int firstLeft;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private int lastFlingX;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrap.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        firstPosition = 0;
        firstLeft = getPaddingLeft();
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    /** This list keeps no selection. */
    @Override
    public View getSelectedView() {
        // Always null in this stub; the library's list returns the child at its selected position
        // whenever it has items and a selection.
        return null;
    }

    /** Scrolls so that the item at position is the first one shown. */
    @Override
    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        firstPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
        firstLeft = getPaddingLeft();
        recycleChildren();
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    private void onDataChanged() {
        int count = adapter != null ? adapter.getCount() : 0;
        if (firstPosition >= count) {
            firstPosition = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int itemWidth = 0;
        int itemHeight = 0;
        if ((widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY)
                && adapter != null && adapter.getCount() > 0) {
            View item = obtainView(firstPosition);
            measureItem(item, heightMeasureSpec, MeasureSpec.getSize(widthMeasureSpec));
            itemWidth = item.getMeasuredWidth();
            itemHeight = item.getMeasuredHeight();
            addToScrap(item);
        }
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? getPaddingLeft() + getPaddingRight() + itemWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom() + itemHeight;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(View item, int heightMeasureSpec, int listWidth) {
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        int contentWidth = Math.max(0, listWidth - getPaddingLeft() - getPaddingRight());
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : lp.width == ViewGroup.LayoutParams.MATCH_PARENT && contentWidth > 0
                ? MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
        item.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            firstLeft = getChildAt(0).getLeft();
        }
        recycleChildren();
        if (adapter == null || adapter.getCount() == 0) {
            firstPosition = 0;
            firstLeft = getPaddingLeft();
            return;
        }
        firstPosition = Math.min(firstPosition, adapter.getCount() - 1);
        addItem(firstPosition, false, firstLeft);
        fillGaps();
        correctEnds();
        invalidate();
    }

    /** Adds the view of position at the end (left edge at x) or at the start (right edge at x). */
    private View addItem(int position, boolean atStart, int x) {
        View item = obtainView(position);
        measureItem(item, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), getWidth());
        if (item.getParent() == this) {
            removeViewInLayout(item);
        }
        addViewInLayout(item, atStart ? 0 : -1, item.getLayoutParams(), true);
        int top = getPaddingTop();
        int width = item.getMeasuredWidth();
        int left = atStart ? x - width : x;
        item.layout(left, top, left + width, top + item.getMeasuredHeight());
        return item;
    }

    /** Adds items where the row has room on either side and drops the items scrolled out of view. */
    private void fillGaps() {
        int count = adapter.getCount();
        int leftEdge = getPaddingLeft();
        int rightEdge = getWidth() - getPaddingRight();
        View last = getChildAt(getChildCount() - 1);
        while (last.getRight() < rightEdge && getLastVisiblePosition() + 1 < count) {
            last = addItem(getLastVisiblePosition() + 1, false, last.getRight());
        }
        View first = getChildAt(0);
        while (first.getLeft() > leftEdge && firstPosition > 0) {
            firstPosition--;
            first = addItem(firstPosition, true, first.getLeft());
        }
        while (getChildCount() > 1 && getChildAt(0).getRight() <= leftEdge) {
            addToScrap(getChildAt(0));
            removeViewInLayout(getChildAt(0));
            firstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= rightEdge) {
            addToScrap(getChildAt(getChildCount() - 1));
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        firstLeft = getChildAt(0).getLeft();
    }

    /** Keeps the row from being scrolled past its first or last item; returns whether it had to. */
    private boolean correctEnds() {
        int leftEdge = getPaddingLeft();
        int rightEdge = getWidth() - getPaddingRight();
        boolean corrected = false;
        View last = getChildAt(getChildCount() - 1);
        if (getLastVisiblePosition() == adapter.getCount() - 1 && last.getRight() < rightEdge) {
            int shift = rightEdge - last.getRight();
            if (firstPosition == 0) {
                shift = Math.min(shift, leftEdge - getChildAt(0).getLeft());
            }
            if (shift > 0) {
                offsetChildren(shift);
                fillGaps();
                corrected = true;
            }
        }
        View first = getChildAt(0);
        if (firstPosition == 0 && first.getLeft() > leftEdge) {
            offsetChildren(leftEdge - first.getLeft());
            fillGaps();
            corrected = true;
        }
        return corrected;
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        firstLeft += dx;
    }

    /** Moves the content dx pixels to the left (negative: right); returns whether an end stopped it. */
    private boolean scrollContent(int dx) {
        if (getChildCount() == 0) {
            return true;
        }
        offsetChildren(-dx);
        fillGaps();
        boolean stopped = correctEnds();
        invalidate();
        return stopped;
    }

    // ---- view reuse ----

    /** Child layout params that remember the view type the adapter gave the view. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int viewType = ITEM_VIEW_TYPE_IGNORE;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0) {
            ArrayList<View> views = scrap.get(type);
            if (views != null && !views.isEmpty()) {
                convertView = views.remove(views.size() - 1);
            }
        }
        View view = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LayoutParams) {
            ((LayoutParams) lp).viewType = type;
        } else {
            LayoutParams params = lp == null ? (LayoutParams) generateDefaultLayoutParams() : new LayoutParams(lp);
            params.viewType = type;
            view.setLayoutParams(params);
        }
        return view;
    }

    private void addToScrap(View view) {
        int type = ((LayoutParams) view.getLayoutParams()).viewType;
        if (type < 0) {
            return;
        }
        ArrayList<View> views = scrap.get(type);
        if (views == null) {
            views = new ArrayList<>();
            scrap.put(type, views);
        }
        views.add(view);
    }

    private void recycleChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            addToScrap(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                scroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (dragging) {
                    int dx = Math.round(lastX - ev.getX());
                    if (dx != 0) {
                        lastX -= dx;
                        scrollContent(dx);
                    }
                }
                return true;
            // A release here only clicks or flings, with no pressed state, tap delay or long
            // press, unlike the library's list, which tracks these as AbsListView does and calls
            // an OnItemLongClickListener on a long press.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = Math.round(velocityTracker.getXVelocity());
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastFlingX = 0;
                        scroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else {
                    clickAt(ev.getX(), ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = firstPosition + i;
                if (adapter.isEnabled(position)) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    performItemClick(child, position, adapter.getItemId(position));
                }
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int dx = lastFlingX - x;
            lastFlingX = x;
            if (dx != 0 && scrollContent(dx)) {
                scroller.forceFinished(true);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        if (direction < 0) {
            return firstPosition > 0 || getChildAt(0).getLeft() < getPaddingLeft();
        }
        return getLastVisiblePosition() < adapter.getCount() - 1
                || getChildAt(getChildCount() - 1).getRight() > getWidth() - getPaddingRight();
    }

    @Override
    protected void onDetachedFromWindow() {
        scroller.forceFinished(true);
        super.onDetachedFromWindow();
    }
}
