/*
 * Computes per-item offsets for a RecyclerView laid out as a grid of `lines` columns.
 * getItemOffsets takes the item's adapter position and the item count, then asks four helpers for
 * the sides: the column (position % lines) decides left and right, the first row decides top, and
 * the last row decides bottom. Outer sides get edgeMargin and inner sides get dividedMargin.
 */
package lib.base.ui.adapters

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lib.base.extensions.TAG

class MarginItemDecorator(

   private val margin: Int, // the starting margin (LEFT, TOP, RIGHT) on every item in grid list.

   private val lines: Int = 1, // number of columns and rows in grid list.

   private val isEdgeMargin: Boolean = false, // if FALSE no margin for first (LEFT, TOP) and last(RIGHT, BOTTOM) items.

   private val isDivideBetweenMargin: Boolean = true, // divide margin between items (margin = margin / 2)

   private val isReverse: Boolean = false // for reverseLayout LinearLayoutManager

) : RecyclerView.ItemDecoration() {

   /**
    * Outer sides get no space unless isEdgeMargin is set.
    */
   private val edgeMargin = if(isEdgeMargin) margin else 0
   private val betweenMarginDivider = if(isDivideBetweenMargin) 2 else 1
   /**
    * With halving, margin 16 gives 8 on each side of a gap, so two neighbours still add up to 16.
    */
   private val dividedMargin = margin / betweenMarginDivider

   override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)

      // A view with no adapter position reports a negative value, which is treated as item 0.
      val position = parent.getChildAdapterPosition(view).coerceAtLeast(0)
      val count = parent.adapter?.itemCount ?: state.itemCount

      val left = getLeftMargin(position)
      val top = getTopMargin(position)
      val right = getRightMargin(position)
      val bottom = getBottomMargin(position, count)

      outRect.set(left, top, right, bottom)

      Log.d(TAG,  "getItemOffsets()")
      Log.d(TAG, "    ($position, $count)")
      Log.d(TAG, "    ($left, $top, $right, $bottom)")
   }

   /**
    * Size of the last row: count 7 with 3 columns gives 1, and count 6 gives a full row of 3.
    */
   private fun getModBottom(total: Int): Int {
      return when {
         (total % lines) != 0 -> (total % lines)
         else -> lines
      }
   }

   private fun getTopMargin(position: Int): Int {
      return when {
         (position >= 0 && position < lines) -> edgeMargin
         else -> dividedMargin
      }
   }

   private fun getLeftMargin(position: Int): Int {
      return when {
         (position % lines == 0) -> edgeMargin
         else -> dividedMargin
      }
   }

   private fun getRightMargin(position: Int): Int {
      return when {
         position % lines == lines-1 -> edgeMargin
         else -> dividedMargin
      }
   }

   private fun getBottomMargin(position: Int, count: Int): Int {
      // Positions from threshold to count-1 form the last row; count 7 with 3 columns gives
      // threshold 6, so only item 6 gets the outer bottom margin.
      val threshold = count - getModBottom(count)
      return when {
         (position in threshold..<count) -> edgeMargin
         else -> dividedMargin
      }
   }
}
