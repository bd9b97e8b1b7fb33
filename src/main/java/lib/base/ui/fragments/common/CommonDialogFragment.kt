/*
 * Presets dialogs built on BindDialogFragment to a full-screen theme with a slide window
 * animation, fullscreen on, and top inset, bottom inset and scrolling off.
 */
package lib.base.ui.fragments.common

import androidx.databinding.ViewDataBinding

import lib.base.R
import lib.base.ui.fragments.base.BindDialogFragment

abstract class CommonDialogFragment<T : ViewDataBinding> : BindDialogFragment<T>() {
    override val themeId: Int = R.style.FullScreen_Dialog
    override val windowAnimation: Int = R.style.SlideWindowAnimation
    override val isTopInset: Boolean
        get() = false
    override val isFullscreen: Boolean
        get() = true
    override val isScrollable: Boolean
        get() = false
    override val isBottomInset: Boolean
        get() = false
}
