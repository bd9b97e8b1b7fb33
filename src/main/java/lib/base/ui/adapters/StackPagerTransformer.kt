/*
 * Stacks the upcoming ViewPager2 pages behind the current one. Pages at or left of the centre keep
 * their normal size and fade as they slide out. Pages up to offscreenPageLimit on the right are
 * pinned in place, shrunk and lifted. Pages beyond that limit are reset. The optional onPageChange
 * callback sees every page and its position first.
 */
package lib.base.ui.adapters

import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import lib.base.extensions.TAG
import kotlin.math.abs

/**
 * @param offscreenPageLimit For stack pages [0, numPages]
 */
class StackPagerTransformer (

   private val offscreenPageLimit: Int,

   private val offsetTop: Int = DEFAULT_OFFSET_FACTOR,

   private val isSameBehind: Boolean = false,

   private val scaleFactor: Float = SCALE_FACTOR,

   private val onPageChange: ((View?, Float) -> Unit)? = null,

) : ViewPager2.PageTransformer {

   /**
    * @param page Applying PageTransformer to
    * @param position Position of fragment in transition
    */
   override fun transformPage(page: View, position: Float) {

      Log.d(TAG, "transformPage(${page.tag}, $position)")
      onPageChange?.invoke(page, position)

      when {

         /**
          * - for pages [-Inf, 0]
          * - set default values.
          */
         (position <= 0) -> {
            // Position -0.5 gives alpha 0.5, so a page fades as it leaves to the left.
            page.translationX = DEFAULT_TRANSLATION_X
            page.translationY = DEFAULT_TRANSLATION_Y
            page.scaleX = DEFAULT_SCALE
            page.scaleY = DEFAULT_SCALE
            page.alpha = position + DEFAULT_ALPHA
         }

         /**
          * - for pages in range [0+, offscreenPageLimit]
          * - create stacks effect
          */
         (position <= offscreenPageLimit) -> {

            // With isSameBehind, scale and lift are shifted back one page, so the next page lies
            // exactly under the current one.
            val p = when (isSameBehind) {
               true -> position.minus(1)
               false -> position
            }

            val alpha = DEFAULT_ALPHA
            val calculatedPosition = when {
               (isSameBehind && position in 0f..1f) -> 0.0f
               else -> p
            }

            // Without isSameBehind, position 2 with factor 0.1 gives scale 0.8.
            val scale = (DEFAULT_SCALE.minus(scaleFactor * calculatedPosition))

            // The view shrinks about its centre, so this is the gap left at the top: height 1000
            // at scale 0.8 gives 100.
            val scaleOffset = ((page.height) - ((page.height) * abs(scale))) * 0.5f
            val transOffs = -offsetTop
            // With offsetTop 100, the page at position 2 rises 200 plus the 100 gap, so its top
            // edge shows above the page in front.
            val translationDeltaY = ((transOffs) * p).minus(scaleOffset)
            val translationY = if (isSameBehind && position in 0f..1f) {
               DEFAULT_TRANSLATION_Y
            }
            else {
               translationDeltaY
            }

            page.scaleX = scale
            page.scaleY = scale
            // Cancels the pager's own horizontal slide, so stacked pages stay in place.
            page.translationX = (-(page.width)) * position
            page.translationY = translationY
            page.alpha = alpha
            // Pages further away get lower elevation and are drawn behind nearer ones.
            page.translationZ = -position
         }

         /**
          * Set values without animation for pages [offscreenPageLimit+, +Inf]
          */
         else -> {
            page.translationX = DEFAULT_TRANSLATION_X
            page.translationY = DEFAULT_TRANSLATION_Y
            page.scaleX = DEFAULT_SCALE
            page.scaleY = DEFAULT_SCALE
            page.alpha = DEFAULT_ALPHA
         }
      }
   }

   companion object {
      private const val SCALE_FACTOR = 0.1f
      private const val DEFAULT_SCALE = 1.0f
      private const val DEFAULT_TRANSLATION_X = 0.0f
      private const val DEFAULT_TRANSLATION_Y = 0.0f
      private const val DEFAULT_ALPHA = 1.0f
      private const val DEFAULT_OFFSET_FACTOR = 100
   }
}
