/*
 * Turns the full-screen DialogContainer into a content-sized dialog with a rounded background, no
 * window animation and no scrolling, keeping its child-hosting behavior.
 */
package lib.base.ui.fragments.containers

import android.view.ViewGroup

import lib.base.R

abstract class RoundedDialogContainer : DialogContainer() {
    override val isFullscreen: Boolean = false
    override val isScrollable: Boolean = false
    override val windowAnimation: Int = 0
    override val backgroundDialog: Int = R.drawable.drawable_rounded_16
    override val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
