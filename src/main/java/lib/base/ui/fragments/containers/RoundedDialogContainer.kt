package lib.base.ui.fragments.containers

import android.view.ViewGroup

import lib.base.R

/**
 * Turns the full-screen container into a wrap-height rounded card with no window animation.
 */
abstract class RoundedDialogContainer : DialogContainer() {
    override val isFullscreen: Boolean = false
    override val isScrollable: Boolean = false
    /**
     * Zero means no animation resource is applied.
     */
    override fun getWindowAnimation(): Int = 0
    override fun getBackgroundDialog(): Int = R.drawable.drawable_rounded_16
    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
