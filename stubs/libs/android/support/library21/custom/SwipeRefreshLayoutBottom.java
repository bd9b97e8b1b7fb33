// Stand-in for SwipeRefreshLayoutBottom (a bottom-pull variant of SwipeRefreshLayout, package android.support.library21.custom), which no package registry serves: only the members this project calls.
package android.support.library21.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling child (a list). When the child is scrolled to its end, dragging upwards
 * pulls a round indicator in from the bottom edge; releasing it past the threshold starts a
 * refresh: the indicator spins and the listener's onRefresh() is called, until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int INDICATOR_COLOR = Color.parseColor("#FF4081");

    private final int touchSlop;
    private final float threshold;
    private final float radius;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float pull;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * density;
        radius = 18 * density;
        circlePaint.setColor(Color.WHITE);
        circlePaint.setShadowLayer(2 * density, 0, density, Color.argb(80, 0, 0, 0));
        arcPaint.setColor(INDICATOR_COLOR);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinning indicator; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            pull = 0;
        }
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && initialY - ev.getY() > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && initialY - ev.getY() > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    pull = Math.max(0, (initialY - ev.getY() - touchSlop) * DRAG_RATE);
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (pull >= threshold) {
                        refreshing = true;
                        invalidate();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        pull = 0;
                        invalidate();
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pull = 0;
                invalidate();
                return false;
        }
        return dragging;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = refreshing ? threshold : Math.min(pull, threshold * 1.5f);
        if (offset <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() - offset + radius;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        float inner = radius * 0.55f;
        arcBounds.set(cx - inner, cy - inner, cx + inner, cy + inner);
        if (refreshing) {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(arcBounds, start, 270, false, arcPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(arcBounds, -90, 270 * Math.min(1f, pull / threshold), false, arcPaint);
        }
    }
}
