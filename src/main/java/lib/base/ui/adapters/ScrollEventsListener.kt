package lib.base.ui.adapters

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.NoSuchElementException

/***
 * Base scrolling listeners class for Android RecyclerView.
 */
@Suppress("UNUSED")
abstract class ScrollEventsListener (private val threshold: Int = THRESHOLD) : RecyclerView.OnScrollListener() {

   /***
    * A convenience of getting last visible position of item in [StaggeredGridLayoutManager].
    * @param layoutManager StaggeredGridLayoutManager
    * @return position of last visible item
    * @exception NoSuchElementException if manager has no elements, i.e. is empty.
    */
   private fun getLastPosition(layoutManager: StaggeredGridLayoutManager): Int {
      // A staggered grid reports one position per span; the largest is the furthest visible item.
      return layoutManager.findLastVisibleItemPositions(null).max()
   }

   /***
    * A convenience of getting first visible position of item in [StaggeredGridLayoutManager].
    * @param layoutManager StaggeredGridLayoutManager
    * @return the index of the first visible item
    */
   private fun getFirstPosition(layoutManager: StaggeredGridLayoutManager): Int {
      // The smallest span position is the item closest to the start of the list.
      return layoutManager.findFirstVisibleItemPositions(null).min()
   }

   /***
    * Get first and last visible position of item.
    * @param layoutManager source of visible items
    * @return pair of first and last visible positions of items in [LinearLayoutManager] and
    * [StaggeredGridLayoutManager] otherwise null.
    */
   private fun getPositions(layoutManager: RecyclerView.LayoutManager): Pair<Int, Int>? {
      return when (layoutManager) {
         is LinearLayoutManager -> {
            // Either position can be NO_POSITION (-1) when nothing is visible; that value is
            // passed on unchanged.
            layoutManager.findFirstVisibleItemPosition() to layoutManager.findLastVisibleItemPosition()
         }
         is StaggeredGridLayoutManager -> {
            getFirstPosition(layoutManager) to getLastPosition(layoutManager)
         }
         else -> null
      }
   }

   /**
    * Override method for when RecyclerView was scrolled.
    */
   override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      val layoutManager = recyclerView.layoutManager ?: return
      // Layout managers other than linear or staggered grid are ignored, so no callbacks fire for
      // them.
      val (first, last) = getPositions(layoutManager) ?: return
      onScroll(first, last)
   }

   /**
    * Override method when RecyclerView in scrolling state.
    */
   override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      val layoutManager = recyclerView.layoutManager ?: return
      val (first, last) = getPositions(layoutManager) ?: return

      onStateChange(first, last)
      // Edge checks run only when scrolling stops or a drag starts, not on every scroll frame.
      if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {

         when (val manager = recyclerView.layoutManager) {
            is LinearLayoutManager -> {
               val count = manager.itemCount
               // The end check wins: in a list shorter than the threshold both conditions hold and
               // only onEndList is called.
               when {
                  (last >= count - threshold) -> onEndList(last)
                  (first < threshold) -> onStartList(first)
                  else -> {}
               }
            }

            is StaggeredGridLayoutManager -> {
               val count = manager.itemCount
               when {
                  (last >= count - threshold) -> onEndList(last)
                  (first < threshold) -> onStartList(first)
                  else -> {}
               }
            }
         }
      }
   }

   /**
    * Called when the end of the RecyclerView is near, e.g. for adding items to the bottom.
    * @param position last visible item position.
    */
   open fun onEndList(position: Int) {}

   /***
    * Called when the RecyclerView was scrolled.
    * @param first Position of the first visible item in the LayoutManager.
    * @param last Position of last visible item in the LayoutManager.
    */
   open fun onScroll(first: Int, last: Int) {}

   /***
    * Called when the start of the RecyclerView is near, e.g. for adding items to the top.
    * @param position first visible item position.
    */
   open fun onStartList(position: Int) {}

   /***
    * When scrolling.
    * @param first Position of the first visible item in the LayoutManager.
    * @param last Position of last visible item in the LayoutManager.
    */
   open fun onStateChange(first: Int, last: Int) {}

   companion object {
      /**
       * Default count of items from either edge at which onEndList or onStartList fires.
       */
      private val THRESHOLD = 5
   }
}
