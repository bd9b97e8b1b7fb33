/*
 * Calls onEndScroll when a downward scroll reaches or passes the bottom, which sits at the last
 * child's height minus the scroll view's height; for example, a 2000 px child in an 800 px view
 * gives 1200.
 */
package lib.base.ui.views

import androidx.core.widget.NestedScrollView

open class ScrollNestedListener : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        nestedScrollView: NestedScrollView,
        scrollX         : Int,
        scrollY         : Int,
        oldScrollX      : Int,
        oldScrollY      : Int
    ) {
        val view = nestedScrollView.getChildAt(nestedScrollView.childCount - 1) ?: return
        val diff = view.measuredHeight - nestedScrollView.measuredHeight

        if (scrollY >= diff && scrollY > oldScrollY) {
            onEndScroll()
        }
    }

    open fun onEndScroll() {

    }
}
