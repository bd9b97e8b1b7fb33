/*
 * Classifies a touch stream as a horizontal scroll, a vertical scroll or neither, keeping the down
 * point and the gesture between calls. Every event of a stream must be passed in order:
 * ACTION_DOWN resets the state and records the start point, and moves then settle the gesture
 * once, which holds until the next down.
 */
package lib.base.ui.views

import android.graphics.PointF
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import kotlin.math.abs
import lib.base.extensions.TAG

class ScrollDetector(
    private val screenSize: Size
) {
    enum class Gesture {
        None,
        ScrollVertical,
        ScrollHorizontal
    }

    private var gestureType: Gesture = Gesture.None
    private var touchPoint : PointF = PointF()

    /**
     * Detects the scroll gesture of the event
     */
    fun getScroll(e: MotionEvent?): Gesture {
        Log.d(TAG, "isIntercept($e)")
        when(e?.actionMasked) {
            MotionEvent.ACTION_DOWN-> {
                gestureType     = Gesture.None
                touchPoint.x    = e.x
                touchPoint.y    = e.y
            }

            MotionEvent.ACTION_MOVE-> {
                if (gestureType == Gesture.None) {
                    // The threshold is 1% of the longer screen side; for example, a 1920x1080
                    // screen gives 19.2 px.
                    val delta = maxOf(screenSize.height, screenSize.width) * TOUCH_DELTA
                    val dx = abs(touchPoint.x - e.x)
                    val dy = abs(touchPoint.y - e.y)

                    Log.d(TAG, "    Position down: $touchPoint")
                    Log.d(TAG, "    Position offset: $dx, $dy")

                    // The larger axis wins only once it passes the threshold; equal offsets such
                    // as dx = dy = 30 stay None and are tested again on the next move.
                    gestureType = if (dx > dy && dx > delta)
                        Gesture.ScrollHorizontal
                    else if (dy > dx && dy > delta)
                        Gesture.ScrollVertical
                    else
                        Gesture.None
                }

                Log.d(TAG, "    Gesture type: $gestureType")
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL-> {
                // Up and cancel clear only the start point, so the last gesture is still returned.
                touchPoint.x = 0.0f
                touchPoint.y = 0.0f
            }

            else-> {
                // Any other action, such as a second pointer going down, resets the gesture to
                // None.
                gestureType = Gesture.None
            }
        }

        Log.d(TAG, "    Is intercept: $gestureType")
        return gestureType
    }

    companion object {
        // Percent from screen
        private const val TOUCH_DELTA   = 0.01f
    }
}
