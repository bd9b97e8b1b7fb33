/*
 * Glide helper extensions that load an image into an ImageView or a CustomTarget, or only preload
 * it, with shared default options and optional callbacks. ImageView.load and CustomTarget.load
 * turn drawables and callbacks into a listener through getRequestListener, then call the full
 * Context.objectLoad. That function merges options from getDefaultOptions with any caller options
 * and hands them to baseLoad, which builds a request typed by T. Each callback's Boolean goes back
 * to Glide: true means the callback handled the result, so the target is not notified. clearLoad
 * cancels a request on a Target or ImageView.
 */
package lib.base.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import jp.wasabeef.glide.transformations.BlurTransformation

fun getDefaultOptions(
    placeholder: Drawable? = null,
    error: Drawable? = null,
    scaleType: Scale = Scale.None,
    isSkipCache: Boolean = false,
    size: Size? = null
): RequestOptions {
    // When isSkipCache is true, both the memory cache and the disk cache are off. Otherwise
    // DiskCacheStrategy.ALL keeps both the source data and the transformed results on disk.
    var options = RequestOptions()
        .placeholder(placeholder)
        .error(error)
        .skipMemoryCache(isSkipCache)
        .diskCacheStrategy(
            if (isSkipCache) {
                DiskCacheStrategy.NONE
            } else {
                DiskCacheStrategy.ALL
            }
        )

    if (size != null) {
        // A fixed pixel size replaces the target's own size for decoding; for example, Size(200,
        // 100) decodes at 200 by 100 whatever the view measures.
        options = options.override(size.width, size.height)
    }

    // Only one shape transform is applied. For CircleBlur, MultiTransformation runs in order, so
    // the image is blurred first and then cropped to a circle. Any other Scale falls through to
    // else and adds no transform.
    options = when (scaleType) {
        is Scale.Circle -> options.circleCrop()
        is Scale.CenterCrop -> options.centerCrop()
        is Scale.FitCenter -> options.fitCenter()
        is Scale.CenterInside -> options.centerInside()
        is Scale.CircleBlur -> options.transform(
            MultiTransformation(
                BlurTransformation(scaleType.radius, scaleType.sampling),
                CircleCrop()
            )
        )

        else -> options
    }

    return options
}

inline fun <reified T> ImageView.load(
    src: Any,
    @DrawableRes placeholder: Int? = null,
    @DrawableRes error: Int? = null,
    scaleType: Scale = Scale.None,
    noinline onSuccess: ((resource: T) -> Boolean)? = null,
    noinline onError: ((e: GlideException?) -> Boolean)? = null,
    options: RequestOptions? = null
) {

    // A null resource id gives no drawable, so no placeholder or error image is shown.
    val placeholderDrawable = placeholder?.let { AppCompatResources.getDrawable(context, it) }
    val errorDrawable = error?.let { AppCompatResources.getDrawable(context, it) }

    // Passing the view itself as into makes baseLoad take its ImageView branch.
    context.objectLoad(
        src = src,
        into = this,
        placeholder = placeholderDrawable,
        error = errorDrawable,
        scaleType = scaleType,
        listener = getRequestListener<T>(onSuccess, onError),
        options = options
    )
}

inline fun <reified T> CustomTarget<T>.load(
    context: Context,
    src: Any,
    placeholder: Drawable? = null,
    error: Drawable? = null,
    scaleType: Scale = Scale.None,
    noinline onSuccess: ((resource: T) -> Boolean)? = null,
    noinline onError: ((e: GlideException?) -> Boolean)? = null,
    options: RequestOptions? = null
) {
    // A CustomTarget has no context of its own, so the caller supplies one; baseLoad takes its
    // Target branch.
    context.objectLoad(
        src = src,
        into = this,
        placeholder = placeholder,
        error = error,
        scaleType = scaleType,
        listener = getRequestListener<T>(onSuccess, onError),
        options = options
    )
}

/**
 * Arguments of any other type are ignored without error.
 */
fun Context.clearLoad(from: Any) {
    when (from) {
        is Target<*> -> Glide.with(this).clear(from)
        is ImageView -> Glide.with(this).clear(from)
    }
}

inline fun <reified T> Context.objectLoad(
    src: Any,
    options: RequestOptions? = null,
    noinline onSuccess: ((resource: T) -> Boolean),
    noinline onError: ((e: GlideException?) -> Boolean)? = null): Target<T>? {

    // onSuccess is required here, so the listener is never null.
    val listener = getRequestListener<T>(onSuccess, onError)

    // With into as null, baseLoad only preloads and results arrive only through the callbacks. The
    // options are used as given, with no defaults.
    return baseLoad<T>(src, null, options, listener)
}

inline fun <reified T> Context.objectLoad(
    src: Any,
    into: Any? = null,
    placeholder: Drawable? = null,
    error: Drawable? = null,
    scaleType: Scale = Scale.None,
    listener: RequestListener<T>? = null,
    options: RequestOptions? = null
): Target<T>? {

    // Cache skipping and size keep their defaults here. Caller options are applied last, so values
    // they set win over the defaults.
    val defaultOptions = getDefaultOptions(placeholder, error, scaleType).apply {
        placeholder(placeholder)
        error(error)
        options?.let { apply(it) }
    }

    return baseLoad(src, into, defaultOptions, listener)
}

// Loads into a Target or ImageView when given one, otherwise only preloads.
inline fun <reified T> Context.baseLoad(
    src: Any,
    into: Any? = null,
    options: RequestOptions? = null,
    listener: RequestListener<T>? = null
): Target<T>? {
    // The class of T picks the decoded resource type, such as Drawable or Bitmap. The listener is
    // attached before the options and the target.
    return Glide.with(this)
        .`as`(T::class.java)
        .load(src)
        .listener(listener)
        .let { requestBuilder ->
            options?.let { requestBuilder.apply(options) } ?: requestBuilder
        }.let { requestBuilder ->
            when(into) {
                is Target<*> -> (into as? Target<T>)?.let { requestBuilder.into(it) }
                is ImageView -> requestBuilder.into(into)
                else -> requestBuilder.preload()
            }
        } as Target<T>?
}

// Returns null when neither callback is given.
fun <T> getRequestListener(
    onSuccess: ((resource: T) -> Boolean)? = null,
    onError: ((e: GlideException?) -> Boolean)? = null
): RequestListener<T>? {

    // A callback that is null returns false, so Glide carries on with its normal placeholder,
    // error and target handling.
    return object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: com.bumptech.glide.request.target.Target<T>?,
            isFirstResource: Boolean
        ): Boolean {
            return onError?.invoke(e) ?: false
        }

        override fun onResourceReady(
            resource: T,
            model: Any,
            target: com.bumptech.glide.request.target.Target<T>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return onSuccess?.invoke(resource) ?: false
        }
    }.takeIf { onSuccess != null || onError != null }
}
