/*
 * Loads sources through Glide as raw byte arrays and wraps the outcome in Data results. It also
 * builds a photo upload request from those bytes and offers a generic Glide load helper.
 * getDataBytes turns Glide's listener callbacks into one suspending call with a 10-second limit.
 * getPhotoRequest calls it at size 2000. load sends the result into a target when one is given and
 * otherwise only preloads.
 */
package lib.logic.extensions

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import lib.repos.extensions.getMd5
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.services.api.models.request.users.AddPhotoRequest

// Loads src through Glide as raw bytes; yields Empty when the load takes longer than the timeout.
suspend inline fun <reified T> Context.getDataBytes(src: T, size: Int): Data<ByteArray> =
    withTimeoutOrNull(10000L) {
        // Cancelled when the timeout fires, which runs the invokeOnCancellation handler below.
        suspendCancellableCoroutine<Data<ByteArray>> {
            // Both caches are skipped, so each call decodes from the source, scaled with fitCenter
            // into a size×size box by override.
            val options = RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.IMMEDIATE)
                .fitCenter()

            val target =
                Glide.with(this@getDataBytes)
                    .`as`(ByteArray::class.java)
                    .apply(options.override(size))
                    .load(src)
                    .listener(object : RequestListener<ByteArray> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<ByteArray>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // The isCancelled check avoids resuming after a timeout; a null
                            // exception gives Empty, and returning true marks the failure as
                            // handled.
                            if (!it.isCancelled) it.resume(e?.let { Error(ErrorType.Unhandled(e)) } ?: Empty)

                            return true
                        }

                        override fun onResourceReady(
                            resource: ByteArray?,
                            model: Any?,
                            target: Target<ByteArray>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // A null resource resolves to Empty rather than an empty Success.
                            if (!it.isCancelled) it.resume(resource?.let { Success(resource) } ?: Empty)

                            return true
                        }
                    })
                    .preload()

            it.invokeOnCancellation {
                // Clearing the target stops the in-flight request once the coroutine is cancelled.
                Glide.with(this@getDataBytes).clear(target)
            }
        }
    } ?: Empty

/**
 * Error results pass through unchanged; on success the bytes are paired with name, which defaults
 * to getMd5().
 */
suspend inline fun <reified T> Context.getPhotoRequest(src: T, name: String = getMd5()) =
    when (val data = getDataBytes(src, 2000)) {
        is Error -> data
        is Success -> Success(AddPhotoRequest(name, data.value))
    }

/**
 * T selects the decoded resource class, while src can be any model Glide accepts.
 */
inline fun <reified T : Any> Context.load(
    src: Any,
    into: Target<T>? = null,
    options: RequestOptions? = null,
    noinline onError: ((GlideException?) -> Boolean)? = null,
    noinline onSuccess: ((T?) -> Boolean)? = null,
) = Glide.with(this).`as`(T::class.java).load(src).listener(object : RequestListener<T> {
    // Without a callback this returns false, so Glide still delivers the failure to the target.
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<T>?,
        isFirstResource: Boolean,
    ) = onError?.invoke(e) ?: false

    override fun onResourceReady(
        resource: T,
        model: Any?,
        target: Target<T>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ) = onSuccess?.invoke(resource) ?: false
}).let { if (options != null) it.apply(options) else it }.let {
    // Options are applied only when given, after the listener is attached.
    if (into != null) it.into(into) else it.preload()
}
