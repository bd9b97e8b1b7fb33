/*
 * A NestedScrollView whose touch handlers can be forced to return false: while isScrollEnabled is
 * false, onTouchEvent and onInterceptTouchEvent report false whatever NestedScrollView decided,
 * although its handlers still run first for each event.
 */
package lib.base.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import lib.base.extensions.TAG

class LockableScrollView @JvmOverloads constructor(
    context: Context,
    attrs  : AttributeSet? = null,
    defStyledAttr: Int = 0

) : NestedScrollView(
    context,
    attrs,
    defStyledAttr
) {
    var isScrollEnabled = true

    override fun onTouchEvent(e: MotionEvent): Boolean {
        Log.d(TAG, "onTouchEvent($e)")
        return super.onTouchEvent(e) && isScrollEnabled
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        Log.d(TAG, "onInterceptTouchEvent($e)")
        return super.onInterceptTouchEvent(e) && isScrollEnabled
    }
}
