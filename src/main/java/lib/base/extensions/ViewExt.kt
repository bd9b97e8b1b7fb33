/*
 * Extension helpers for Android views, touch events, RecyclerView, ViewPager2 and
 * ConstraintLayout. Most functions keep no state. The exceptions are the click-debounce variants:
 * one keeps its last click time inside its listener, and the others run a coroutine tied to a
 * lifecycle. performRipple and performClick(event) both hit-test through isContainsXY first. The
 * ViewPager2 helpers assume its first child is its RecyclerView.
 */
package lib.base.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Treats progress strictly within 0.1 of zero as the start, so 0.05 counts and 0.1 does not.
 */
fun MotionLayout.isTransitionStart(): Boolean {
    return abs(progress - .0) < 0.1
}

/**
 * Progress 0.95 counts as complete, because |0.95 - 1.0| = 0.05 is below 0.1.
 */
fun MotionLayout.isTransitionComplete(): Boolean {
    return abs(progress - 1.0) < 0.1
}

val MotionEvent.isDownEvent: Boolean get() = actionMasked == MotionEvent.ACTION_DOWN
val MotionEvent.isUpEvent: Boolean get() = actionMasked == MotionEvent.ACTION_UP


val ViewDataBinding.context: Context
    get() = root.context

/**
 * Returns null if the first child is missing or is not a RecyclerView.
 */
val ViewPager2.recyclerView get() = getChildAt(0) as? RecyclerView

/**
 * The index passed to action is the child's position among all children, not among those that
 * match Child.
 */
inline fun <reified Child : View> ViewGroup.forEachChild(action: (child: Child, index: Int) -> Unit) {
    for (i in 0 until childCount) {
        getChildAt(i)?.let {
            if (it is Child) action(it, i)
        }
    }
}

/**
 * Walks the tree depth-first. A nested ViewGroup is reported with a null child before its own
 * children are visited with it as parent. The third argument receives the child's index within its
 * parent.
 */
fun ViewGroup.forEachChildren(
    action: (parent: ViewGroup, child: View?, childCount: Int) -> Unit
) {
    for (i in 0 until this.childCount) {
        val v = getChildAt(i)
        if (v is ViewGroup) {
            action(this, null, i)
            v.forEachChildren(action)
        } else {
            action(this, v, i)
        }
    }
}

/**
 * The listener removes itself before calling back, so onLayoutReady runs once, after the next
 * global layout pass.
 */
inline fun View.setOnLayoutReady(crossinline onLayoutReady: View.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                onLayoutReady(this@setOnLayoutReady)
            }
        }
    )
}

/**
 * lastTime is updated on every click, ignored ones included. With debounce 500, taps at 0, 400 and
 * 800 ms run the action only at 0, because 800 - 400 is still under 500.
 */
fun View.clickDebounce(debounce: Long = 500, action: (View) -> Unit) {
    this.setOnClickListener(
        object : View.OnClickListener {
            private var lastTime = 0L
            override fun onClick(v: View) {
                if (System.currentTimeMillis() - lastTime > debounce) {
                    action(v)
                }
                lastTime = System.currentTimeMillis()
            }
        }
    )
}

/**
 * Clicks are collected only while the owner is at least STARTED. On stop, awaitClose clears the
 * listener, and it is set again on restart. sample passes on at most the latest click per debounce
 * window, at the end of that window, so the action can lag the tap by up to debounce ms.
 */
fun View.clickDebounce(
    lifecycleOwner: LifecycleOwner,
    debounce: Long = 500,
    action: (View) -> Unit
) = lifecycleOwner.lifecycleScope.launch {
    lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        callbackFlow {
            setOnClickListener { trySend(Unit) }
            awaitClose { setOnClickListener(null) }
        }.sample(debounce).collect { action(this@clickDebounce) }
    }
}

/**
 * Shows the pressed state, such as a ripple, for 200 ms without performing a click.
 */
fun View.setDelayedPress() {
    isPressed = true
    postDelayed({ isPressed = false }, 200)
}

/**
 * Compares the event's screen coordinates, rounded to whole pixels, against the rectangle filled
 * by getGlobalVisibleRect.
 */
fun View.isContainsXY(event: MotionEvent): Boolean =
    Rect().run {
        this@isContainsXY.getGlobalVisibleRect(this)
        contains(event.rawX.roundToInt(), event.rawY.roundToInt())
    }

/**
 * Returns the hit result and flashes the pressed state only on a hit.
 */
fun View.performRipple(event: MotionEvent): Boolean =
    isContainsXY(event).also { if (it) setDelayedPress() }

fun View.performClick(event: MotionEvent): Boolean =
    isContainsXY(event).also { if (it) performClick() }

/**
 * A value of 0 leaves that side without a drawable.
 */
fun TextView.setDrawables(
    @DrawableRes left: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes right: Int = 0,
    @DrawableRes bottom: Int = 0
) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

/**
 * Applies one tint list to each non-null compound drawable.
 */
fun TextView.setDrawablesTint(@ColorRes color: Int = 0) {
    compoundDrawables.forEach { drawable -> drawable?.apply { setTintList(context.getColorList(color)) } }
}

/**
 * A null argument keeps the current padding on that side. Resource values are converted to whole
 * pixels.
 */
fun View.updatePadding(
    @DimenRes left: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes right: Int? = null,
    @DimenRes bottom: Int? = null,
) = setPadding(
    left?.let { resources.getDimensionPixelSize(it) } ?: paddingLeft,
    top?.let { resources.getDimensionPixelSize(it) } ?: paddingTop,
    right?.let { resources.getDimensionPixelSize(it) } ?: paddingRight,
    bottom?.let { resources.getDimensionPixelSize(it) } ?: paddingBottom,
)

/**
 * getDimension already returns pixels, so using the PX unit avoids a second scaling.
 */
fun TextView.setTextSizePx(@DimenRes size: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(size))
}

fun View.getString(@StringRes id: Int, vararg args: String): String = context.getString(id, *args)


inline fun <reified T : RecyclerView.ViewHolder> ViewPager2.getViewHolder(position: Int): T? {
    return recyclerView?.findViewHolderForAdapterPosition(position) as? T
}

/**
 * Requires existing layoutParams; requestLayout makes the new size take effect.
 */
fun View.setSize(width: Int, height: Int) {
    layoutParams.height = height
    layoutParams.width = width
    requestLayout()
}

fun EditText.selectionToEnd() {
    setSelection(text?.length ?: 0)
}

/**
 * clone copies the current constraints, action edits that copy, and applyTo writes it back.
 * Applying before editing would change nothing.
 */
fun ConstraintLayout.applyConstraint(action: ConstraintSet.() -> Unit) {
    val constraintSet = ConstraintSet()
    constraintSet.clone(this)
    action(constraintSet)
    constraintSet.applyTo(this)
}

/**
 * Does nothing when the view is not a ConstraintLayout.
 */
fun View.applyConstraint(action: ConstraintSet.() -> Unit) {
    (this as? ConstraintLayout)?.applyConstraint(action)
}

inline fun <reified T : ViewGroup> View.getLayout(): T? = this as? T

/**
 * False when the layout manager is not a LinearLayoutManager or the first visible position is not
 * 0.
 */
fun RecyclerView.isStartPosition(): Boolean {
    return (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() == 0
}


/**
 * Returns null for a null or out-of-range index instead of throwing.
 */
fun <T, H : RecyclerView.ViewHolder> ListAdapter<T, H>.getItem(active: Int?): T? = active?.let { currentList.getOrNull(it) }

/**
 * The foreground ripple takes priority over the background one. Nothing changes if neither is a
 * RippleDrawable.
 */
fun View.setRippleColor(@ColorInt color: Int) {
    ((foreground as? RippleDrawable)
        ?: background as? RippleDrawable)
        ?.setColor(ColorStateList.valueOf(color))
        ?: return
}

fun View.setRippleColorRes(@ColorRes color: Int) {
    // Stops early if no color list is obtained.
    val colors: ColorStateList = context.getColorList(color) ?: return
    ((foreground as? RippleDrawable)
        ?: background as? RippleDrawable)
        ?.setColor(colors)
        ?: return
}

/**
 * Same lifecycle-bound sampling as the overload above, with a fixed 1000 ms window.
 */
fun View.clickDebounce(
    lifecycleOwner: LifecycleOwner,
    action: (View) -> Unit
) = lifecycleOwner.lifecycleScope.launch {
    lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        callbackFlow {
            setOnClickListener { trySend(Unit) }
            awaitClose { setOnClickListener(null) }
        }.sample(1000).collect { action(this@clickDebounce) }
    }
}
