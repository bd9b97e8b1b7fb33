/*
 * Base list adapter that diffs its items through ListAdapter and passes each one to its view
 * holder's bind method, leaving view holder creation to subclasses.
 */
package lib.base.ui.adapters.recycler

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import java.util.concurrent.Executor

abstract class BindRecyclerAdapter<Model> : ListAdapter<Model, BindRecyclerViewHolder<Model>> {
    constructor(diffCallback: DiffUtil.ItemCallback<Model>) : super(diffCallback)

    /**
     * Runs the diff computation on the supplied executor instead of the default background
     * executor.
     */
    constructor(executor: Executor, diffCallback: DiffUtil.ItemCallback<Model>) : super(
        AsyncDifferConfig.Builder(diffCallback).setBackgroundThreadExecutor(executor).build()
    )

    override fun onBindViewHolder(holder: BindRecyclerViewHolder<Model>, position: Int) {
        holder.bind(getItem(position))
    }
}
