/*
 * Feeds the media viewer's pages from a list of image urls. Every page is created from the same
 * view_media_image layout, and the click callback is handed down to each holder. DiffUtil compares
 * pages by their url alone.
 */
package lib.base.ui.fragments.viewer.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil

import lib.base.R
import lib.base.ui.adapters.recycler.BindRecyclerAdapter
import lib.base.ui.adapters.recycler.BindRecyclerViewHolder

/**
 * Pages of the media viewer, one image url each, shown zoomable by MediaViewHolder; taps on an
 * image report its url, view and position to [clickListener].
 */
class MediaAdapter(
    private val clickListener: (String, View, Int) -> Unit
) : BindRecyclerAdapter<String>(MediaDiffCallback) {

    /**
     * viewType is ignored, because all pages share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindRecyclerViewHolder<String> =
        MediaViewHolder(R.layout.view_media_image, parent, clickListener)

    /**
     * An url is both the identity and the content of a page.
     */
    private object MediaDiffCallback : DiffUtil.ItemCallback<String>() {
        // Since the url is both the identity and the content, a changed url shows up as one page
        // removed and another inserted, never as a page updated in place.
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
    }
}
