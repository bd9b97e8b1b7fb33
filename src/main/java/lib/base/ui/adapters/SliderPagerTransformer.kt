/*
 * Scales and fades each ViewPager2 page by its distance from the centre, after first passing the
 * page and its position to the optional onPageChange callback.
 */
package lib.base.ui.adapters

import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import lib.base.extensions.TAG

class SliderPagerTransformer (

   private val scaleFactor: Float = SCALE_FACTOR,

   private val alphaFactor: Float = ALPHA_FACTOR,

   private val onPageChange: ((View?, Float) -> Unit)? = null

) : ViewPager2.PageTransformer {

   override fun transformPage(page: View, position: Float) {
      Log.d(TAG,  "transformPage(${page.tag}, $position)")

      onPageChange?.invoke(page, position)
      // Both values fall linearly with |position|; with the defaults, a neighbour at position 1
      // gets scale 0.8 and alpha 0.2.
      val scale = DEFAULT_SCALE + (scaleFactor * -Math.abs(position))
      val alpha = DEFAULT_ALPHA + (alphaFactor * -Math.abs(position))
      page.scaleX = scale
      page.scaleY = scale
      page.alpha = alpha
   }

   companion object {
      private const val SCALE_FACTOR = 0.2f
      private const val ALPHA_FACTOR = 0.8f
      private const val DEFAULT_SCALE = 1f
      private const val DEFAULT_ALPHA = 1f
   }
}
