/*
 * A MotionLayout that, while isInterceptEnabled is true, intercepts every touch event meant for
 * its children; when it is false, MotionLayout's own decision applies.
 */
package lib.base.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.constraintlayout.motion.widget.MotionLayout
import lib.base.extensions.TAG

class InterceptMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs  : AttributeSet? = null,
    defStyledAttr: Int = 0

) : MotionLayout(
    context,
    attrs,
    defStyledAttr
) {
          var isInterceptEnabled = true

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        Log.d(TAG, "onInterceptTouchEvent($e)")
        // The super call comes first in the expression, so MotionLayout still sees each event even
        // when the flag decides the result.
        return super.onInterceptTouchEvent(e) || isInterceptEnabled
    }
}
