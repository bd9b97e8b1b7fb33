/*
 * Base view holder that inflates its layout into the parent without attaching it, binds data
 * binding to the row lazily, and sets up an optional debounced click callback on each bind.
 * Subclasses override bind to fill their views and call super to keep the click handling. They can
 * override onReadyLayout for work that needs measured sizes.
 */
package lib.base.ui.adapters.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import lib.base.extensions.clickDebounce

abstract class BindRecyclerViewHolder<Model>(
    @LayoutRes protected val layoutId: Int,
    protected val viewGroup: ViewGroup,
    private val clickListener: ((model: Model, view: View, pos: Int) -> Unit)? = null,
) : RecyclerView.ViewHolder(viewGroup.inflate(layoutId)) {
    protected val binding: ViewDataBinding? by lazy { DataBindingUtil.bind<ViewDataBinding>(itemView) }
    /**
     * Reassign before bind runs to put the click on a child view instead of the whole row.
     */
    protected var clickView: View = itemView

    init {
        itemView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so onReadyLayout runs only once, after the first
                // layout pass.
                itemView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onReadyLayout(itemView)
            }
        })
    }

    protected open fun onReadyLayout(view: View) {
    }

    // Runs the action only when the bound view binding is of the requested type.
    protected inline fun <reified Binding : ViewDataBinding> bindView(action: Binding.() -> Unit) {
        if (binding is Binding) {
            (binding as Binding).action()
        }
    }

    open fun bind(item: Model) {
        clickListener?.let {
            // layoutPosition is read when the click happens, so the callback gets the row's
            // position at that moment.
            clickView.clickDebounce { view ->
                clickListener.invoke(item, view, layoutPosition)
            }
        }
    }
}

private fun ViewGroup.inflate(@LayoutRes layout: Int): View =
    LayoutInflater.from(context).inflate(layout, this, false)
