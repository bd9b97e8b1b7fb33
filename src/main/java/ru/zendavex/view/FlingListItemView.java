/*
 * Lets a list row be swiped left so that its inner container slides aside and shows a delete
 * button behind it. onTouchEvent follows a drag from the raw down position and moves the
 * container's margins once the leftward travel passes FLING_TRESHOLD. On release, the row enters
 * delete mode if the drag went past half of DELETE_BUTTON_TRESHOLD. resetViewState then animates
 * the container to its resting offset, and a Runnable posted for after the animation sets the
 * final margins and flags. It can also collapse the row and report its position to the listener
 * set by addOnDeleteButtonTouchListener. FlingTouchInterceptView reads the public flags to decide
 * where touches go.
 */
package ru.zendavex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sirenapp.app.R;

import ru.zendavex.adapter.MessagesListAdapter;
import ru.zendavex.app.LPApplication;

public class FlingListItemView extends RelativeLayout {

    private Context mContext;
    /**
     * NaN means no drag is in progress: ACTION_DOWN sets both values, resetViewState puts them
     * back to NaN, and ACTION_MOVE ignores movement while historicX is NaN.
     */
    private float historicX = Float.NaN;
    private float historicY = Float.NaN;
    /**
     * Both thresholds are read from resources once, when the class loads, through the application
     * singleton, so that instance must exist before this class is first used.
     */
    private static float FLING_TRESHOLD = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fling_treshold);
    private static float DELETE_BUTTON_TRESHOLD = LPApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.user_list_row_height);
    private static final int ANIM_DURATION = 300;

    /**
     * isFlinged stays true while the row is dragged or held open, underAnimation makes
     * onTouchEvent skip all handling, and deleteModeIsActive means the row rests shifted with the
     * delete button exposed.
     */
    public boolean isFlinged = false;
    public boolean underAnimation = false;
    public boolean deleteModeIsActive = false;

    public interface OnDeleteButtonTouch {
        public void onDeleteButtonTouch(int position);
    }

    /**
     * Leftward drag distance in pixels; it becomes a negative leftMargin and an equal rightMargin.
     */
    private float currentDelta;
    /**
     * Stays -1 until addOnDeleteButtonTouchListener sets it; the interceptor compares it with the
     * visible range.
     */
    public int position = -1;
    private OnDeleteButtonTouch onDeleteButtonTouchListener;
    /**
     * Set when a press starts inside the delete button, so the delete runs only when both down and
     * up land inside it.
     */
    private boolean deleteButtonTouchedDown = false;

    public FlingListItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FlingListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FlingListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the slide animates, a flinged row keeps claiming events without acting on them.
        if (underAnimation) return isFlinged;

        boolean rtnValue = false;
        View viewToTranslate = findViewById(R.id.flinge_container);

        // The bounds are in screen-like coordinates built by summing ancestor offsets, so that
        // they can be compared with getRawX and getRawY.
        int left = getOnScreenLeft(this);
        int top = getOnScreenTop(this);
        int right = left + getWidth();
        int bottom = top + getHeight();

        // Once the row is flinged, the vertical check is dropped so that the drag continues if the
        // finger drifts above or below the row.
        if (!deleteModeIsActive && (event.getRawX() > left && event.getRawX() < right) && (isFlinged || event.getRawY() > top && event.getRawY() < bottom)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToTranslate.getLayoutParams();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    historicX = event.getRawX();
                    historicY = event.getRawY();
                    rtnValue = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!Float.isNaN(historicX)) {
                        // If FLING_TRESHOLD were 20 px, a down at x=300 followed by a move to
                        // x=270 passes, because 30 > 20; historicX is re-anchored to 271, giving a
                        // delta of 1, so the container starts moving from the crossing point
                        // instead of jumping 30 px.
                        if (event.getRawX() < historicX && (isFlinged || historicX - event.getRawX() > FLING_TRESHOLD)) {
                            rtnValue = true;
                            if (!isFlinged) {
                                historicX = event.getRawX() + 1;
                            }

                            currentDelta = historicX - event.getRawX();

                            // Equal and opposite margins move the container without changing its
                            // width.
                            params.leftMargin = (int) currentDelta * -1;
                            params.rightMargin = (int) currentDelta;

                            viewToTranslate.setLayoutParams(params);
                        } else {
                            // A rightward move, or one still under the threshold, is claimed only
                            // by a row that is already flinged.
                            rtnValue = isFlinged;
                        }
                    } else {
                        rtnValue = isFlinged;
                    }

                    break;
                // Covers UP, CANCEL and every other action. If DELETE_BUTTON_TRESHOLD were 100 px,
                // a release more than 50 px left of the anchor opens delete mode; with historicX
                // at NaN the comparison is false.
                default:
                    if (historicX - event.getRawX() > DELETE_BUTTON_TRESHOLD / 2) {
                        deleteModeIsActive = true;
                    }

                    // Animates to 0, or to -DELETE_BUTTON_TRESHOLD if delete mode was just turned
                    // on.
                    resetViewState(viewToTranslate, false, false, false, null);
                    break;
            }

        }

        // A row in delete mode keeps isFlinged true so that the interceptor keeps routing events
        // to it.
        isFlinged = rtnValue || deleteModeIsActive;

        //For touch down on delete button
        if (deleteModeIsActive) {
            // The button is hit-tested the same way as the row; moving outside it cancels a
            // pending press.
            View deleteButton = findViewById(R.id.delete_user_button);
            int leftb = getOnScreenLeft(deleteButton);
            int topb = getOnScreenTop(deleteButton);
            int rightb = leftb + deleteButton.getWidth();
            int bottomb = topb + deleteButton.getHeight();
            if (event.getRawX() > leftb && event.getRawX() < rightb && event.getRawY() > topb && event.getRawY() < bottomb) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !deleteButtonTouchedDown) {
                    deleteButtonTouchedDown = true;
                } else if (deleteButtonTouchedDown && event.getAction() == MotionEvent.ACTION_UP) {
                    // Closes the row, collapses it and, after the animation, calls the delete
                    // listener.
                    resetViewState(viewToTranslate, true, false, true, null);
                }
            } else {
                deleteButtonTouchedDown = false;
            }
        }

        return rtnValue;
    }

    /**
     * Slides the container back to 0, or to the open offset, with a TranslateAnimation and then
     * fixes the real margins in a delayed Runnable. disableDeleteMode animates from the open
     * position and clears the flags. forceReset skips the animation, clears the flags at once and
     * runs the Runnable with no delay. deleteItemAfterAnim also shrinks the row to zero height and
     * calls the listener. A non-null adapterToType, used only when the parent is a RecyclerView,
     * has its activeDeleteModePosition updated.
     */
    public void resetViewState(final View viewToTranslate, final boolean disableDeleteMode, final boolean forceReset, final boolean deleteItemAfterAnim, final MessagesListAdapter adapterToType) {
        // Calls made during an animation are ignored unless forced.
        if (!forceReset && underAnimation) return;
        historicX = Float.NaN;
        historicY = Float.NaN;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToTranslate.getLayoutParams();
        // fromX is read before the margins are zeroed, so a row dragged to -40 animates from -40
        // instead of jumping back.
        float fromX = params.leftMargin;
        float toX = 0;

        params.leftMargin = 0;
        params.rightMargin = 0;

        viewToTranslate.setLayoutParams(params);

        if (forceReset) {
            isFlinged = false;
            deleteModeIsActive = false;
            underAnimation = false;
        } else {
            if (disableDeleteMode) {
                // When leaving delete mode, the animation starts at the fully open offset.
                fromX = -DELETE_BUTTON_TRESHOLD;
            } else if (deleteModeIsActive) {
                toX = -DELETE_BUTTON_TRESHOLD;
            }

            TranslateAnimation viewFlingAnim = new TranslateAnimation(fromX, toX, 0, 0);

            viewFlingAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    underAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    underAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            viewToTranslate.clearAnimation();
            viewFlingAnim.setDuration(ANIM_DURATION);
            // fillAfter holds the end translation until the Runnable clears the animation and sets
            // matching margins.
            viewFlingAnim.setFillAfter(true);
            viewToTranslate.startAnimation(viewFlingAnim);

            if (deleteItemAfterAnim) {
                // The height is captured first and then shrinks linearly; with 120 px at
                // interpolatedTime 0.5 it is 60, and at exactly 1 it is 0.
                final int startHeight = this.getHeight();
                Animation deleteItemAnim = new Animation(){
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        ViewGroup.LayoutParams lp = getLayoutParams();
                        int newHeight = 0;
                        if (interpolatedTime == 1) {
                            newHeight = 0;
                        } else {
                            newHeight = startHeight - (int) (startHeight*interpolatedTime);
                        }
                        lp.height = newHeight;
                        requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                deleteItemAnim.setDuration(ANIM_DURATION);
                deleteItemAnim.setFillAfter(true);
                FlingListItemView.this.startAnimation(deleteItemAnim);

            }
        }

        // The no-argument Handler posts to the current thread's looper, so the Runnable runs after
        // ANIM_DURATION, or at once when forced.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                underAnimation = false;
                RecyclerView adapterView = null;
                MessagesListAdapter adapter = null;
                if (FlingListItemView.this.getParent() != null && FlingListItemView.this.getParent() instanceof RecyclerView) {
                    adapterView = (RecyclerView) FlingListItemView.this.getParent();
                    // The adapter is updated only when the row sits in a RecyclerView and one was
                    // passed in.
                    adapter = (MessagesListAdapter) ((adapterToType != null) ? adapterToType : null);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewToTranslate.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;

                if (disableDeleteMode) {
                    if (adapter != null)
                        adapter.activeDeleteModePosition = -1;

                    FlingListItemView.this.deleteModeIsActive = false;
                    FlingListItemView.this.isFlinged = false;

                } else if (FlingListItemView.this.deleteModeIsActive) {
                    if (adapter != null) {
                        adapter.activeDeleteModePosition = position;
                    }

                    // The open offset is stored as margins that match the animation's end point,
                    // so clearing the animation below causes no visible jump.
                    params.leftMargin = (int) -DELETE_BUTTON_TRESHOLD;
                    params.rightMargin = (int) DELETE_BUTTON_TRESHOLD;
                } else {
                    FlingListItemView.this.isFlinged = false;
                }
                viewToTranslate.clearAnimation();
                viewToTranslate.setLayoutParams(params);
                invalidate();
                FlingListItemView.this.requestLayout();
                // The listener fires once and is then dropped, so it must be registered again for
                // the next delete.
                if (deleteItemAfterAnim) {
                    if (onDeleteButtonTouchListener != null) {
                        onDeleteButtonTouchListener.onDeleteButtonTouch(position);
                        deleteButtonTouchedDown = false;
                        onDeleteButtonTouchListener = null;
                    }
                }
            }
        }, (forceReset) ? 0 : ANIM_DURATION);
    }

    private void initView() {
    }

    /**
     * Stores the adapter position and the callback that resetViewState calls once the delete
     * animation is done.
     */
    public void addOnDeleteButtonTouchListener(int pos, OnDeleteButtonTouch deleteButtonListener) {
        position = pos;
        onDeleteButtonTouchListener = deleteButtonListener;
    }

    /**
     * Adds getLeft of the view and of each ancestor until the parent is the root view; a row at 0
     * inside a list at 16 gives 16. A null view gives 0.
     */
    private int getOnScreenLeft(View view) {
        if (view == null) return 0;
        if (view.getParent() == view.getRootView()) {
            return view.getLeft();
        } else {
            return view.getLeft() + getOnScreenLeft((View) view.getParent());
        }
    }

    /**
     * Same walk as getOnScreenLeft, but summing getTop.
     */
    private int getOnScreenTop(View view) {
        if (view == null) return 0;
        if (view.getParent() == view.getRootView()) {
            return view.getTop();
        } else {
            return view.getTop() + getOnScreenTop((View) view.getParent());
        }
    }
}
