/*
 * Binds a string item to a zoomable photo view. It wires a debounced click that reports the item,
 * the tapped view and the row position, doubles the zoom limit, and loads the string through Glide
 * as a bitmap bounded by the screen size. The binding is cast to ViewMediaImageBinding, so any
 * other layout leaves the row unbound.
 */
package lib.base.ui.fragments.viewer.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import lib.base.R
import lib.base.databinding.ViewMediaImageBinding
import lib.base.extensions.Scale
import lib.base.extensions.clickDebounce
import lib.base.extensions.getDefaultOptions
import lib.base.extensions.getRequestListener
import lib.base.extensions.screenHeight
import lib.base.extensions.screenWidth
import lib.base.ui.adapters.recycler.BindRecyclerViewHolder

class MediaViewHolder(
    layoutId: Int,
    viewGroup: ViewGroup,
    private val clickListener: (String, View, Int) -> Unit
) : BindRecyclerViewHolder<String>(layoutId, viewGroup) {

    /**
     * The view's zoom limit captured on first bind and null until then, so later binds double the
     * original value instead of compounding it.
     */
    private var baseMaximumScale: Float? = null

    @Suppress("UNCHECKED_CAST")
    override fun bind(item: String) {
        (binding as? ViewMediaImageBinding)?.run {
            photoImageView.clickDebounce {
                // layoutPosition is read when the click fires rather than at bind time, so it
                // reflects any move since binding.
                clickListener(item, it, layoutPosition)
            }
            // Doubles the view's original zoom limit, so a recycled holder keeps the same maximum
            // scale.
            val baseScale = baseMaximumScale ?: photoImageView.maximumScale.also { baseMaximumScale = it }
            photoImageView.maximumScale = baseScale * 2f

            // load the image at screen size, showing the offline icon as placeholder and on error
            val view: ImageView = photoImageView
            val placeholderDrawable: Drawable? =
                AppCompatResources.getDrawable(view.context, R.drawable.ic_baseline_cloud_off_48)
            val errorDrawable: Drawable? =
                AppCompatResources.getDrawable(view.context, R.drawable.ic_baseline_cloud_off_48)
            val context: Context = view.context
            val requestListener: RequestListener<Bitmap>? = getRequestListener(null, null)
            val options: RequestOptions =
                getDefaultOptions(placeholderDrawable, errorDrawable, Scale.FitCenter)
            options.placeholder(placeholderDrawable)
            options.error(errorDrawable)
            // override(screenWidth, screenHeight) caps the decoded size at the screen dimensions.
            options.apply(RequestOptions().override(screenWidth, screenHeight))
            val builder: RequestBuilder<Bitmap> = Glide.with(context)
                .`as`(Bitmap::class.java)
                .load(item)
                .listener(requestListener)
                .apply(options)
            // A view that is itself a Glide Target receives the bitmap directly; a plain ImageView
            // is wrapped by Glide in its own view target.
            if (view is Target<*>) builder.into(view as Target<Bitmap>) else builder.into(view)
        }
    }

}
