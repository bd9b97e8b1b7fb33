/*
 * A ConstraintLayout that implements Checkable by adding android.R.attr.state_checked to its
 * drawable state while it is checked, so that state-list drawables and colors on it can react.
 * setChecked and toggle store the flag and request a drawable state refresh, which calls back into
 * onCreateDrawableState.
 */
package ru.zendavex.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

class CheckableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs  : AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes : Int = 0

) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
), Checkable {
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)
    private var isChecked = false

    override fun setChecked(checked: Boolean) {
        isChecked = checked
        refreshDrawableState()
    }
    override fun isChecked(): Boolean = isChecked
    override fun toggle() {
        setChecked(!isChecked)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray? {
        // One extra slot is reserved so that mergeDrawableStates has room for the checked state.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }
}
