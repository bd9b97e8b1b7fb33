/*
 * Sets the layout defaults shared by bottom-sheet dialogs built on BindBottomDialogFragment: a
 * top-rounded background, full-parent height, the bottom-sheet theme and margin_24 side and top
 * margins, with insets and scrolling off.
 */
package lib.base.ui.fragments.common

import android.view.ViewGroup

import androidx.databinding.ViewDataBinding

import lib.base.R
import lib.base.ui.fragments.base.BindBottomDialogFragment

abstract class CommonBottomDialogFragment<T : ViewDataBinding> : BindBottomDialogFragment<T>() {
    override val isBottomInset: Boolean
        get() = false

    override val backgroundRoot: Int = R.drawable.drawable_rounded_top_32
    override val height: Int = ViewGroup.LayoutParams.MATCH_PARENT
    override val isTopInset: Boolean
        get() = false

    /**
     * The bottom margin keeps the base default here; the centered and rounded containers set it.
     */
    override val topMargin: Int? = R.dimen.margin_24
    override val leftMargin: Int? = R.dimen.margin_24
    override val rightMargin: Int? = R.dimen.margin_24
    override val themeId: Int = R.style.Theme_Base_BottomSheet
    override val isScrollable: Boolean
        get() = false
}
