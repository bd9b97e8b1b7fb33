package lib.base.ui.adapters

import androidx.viewpager2.widget.ViewPager2

/**
 * Page change callback for ViewPager2 that keeps track of the active and previous pages.
 *
 * @param onPageSelected Invoke every time page is changed with current and previous page positions.
 * @param onPageScrolled Wrapper for [ViewPager2.OnPageChangeCallback.onPageScrolled].
 * @param onPageScrollStateChanged Wrapper for [ViewPager2.OnPageChangeCallback.onPageScrollStateChanged].
 */
open class BasePagerAdapter(

   private val onPageSelected : (current: Int, previous: Int?) -> Unit,

   private val onPageScrolled: ((position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit)? = null,

   private val onPageScrollStateChanged: ((state: Int) -> Unit)? = null
) : ViewPager2.OnPageChangeCallback() {

   /**
    * Only onPageSelected writes this; it is null until the first page is selected.
    */
   var activePage : Int? = null
      private set(value) { field = value }

   var previousPage : Int? = null
      private set(value) { field = value }

   override fun onPageSelected(position: Int) {
      super.onPageSelected(position)
      // Shift before storing the new position, so previous holds the page that was active until
      // now; it stays null only on the first selection.
      previousPage = activePage
      activePage = position
      // The callback receives the values already stored, so reading activePage or previousPage
      // inside it gives the same numbers as its arguments.
      onPageSelected.invoke(position, previousPage)
   }

   override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      super.onPageScrolled(position, positionOffset, positionOffsetPixels)
      onPageScrolled?.invoke(position, positionOffset, positionOffsetPixels)
   }

   override fun onPageScrollStateChanged(state: Int) {
      super.onPageScrollStateChanged(state)
      onPageScrollStateChanged?.invoke(state)
   }
}
