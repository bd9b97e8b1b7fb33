/*
 * Adapts CameraX in-memory capture callbacks. On success it copies the first plane's buffer into a
 * CameraModel and passes it to the success lambda. On failure it logs the exception and forwards
 * it to the optional error lambda.
 */
package lib.base.ui.fragments.camera

import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import lib.base.extensions.TAG
import lib.base.extensions.toByteArray

class ImageCaptureCallback(
    private val error: ((exception: Exception) -> Unit)? = null,
    private val success: (camera: CameraModel) -> Unit
): ImageCapture.OnImageCapturedCallback() {
    override fun onError(e: ImageCaptureException) {
        Log.e(TAG, "onError(${e.message})", e)
        error?.invoke(e)
    }

    override fun onCaptureSuccess(image: ImageProxy) {
        super.onCaptureSuccess(image)
        Log.d(TAG, "onCaptureSuccess($image)")

        val buffer = image.planes.getOrNull(0)?.buffer
        val camera = buffer?.let {
            CameraModel(it.toByteArray())
        }
        // The proxy is closed before the result is delivered, so it is released even when the
        // throw below runs.
        image.close()
        // A missing first plane yields no model and ends in an IllegalStateException rather than a
        // call to error.
        camera?.let(success) ?: throw IllegalStateException(IllegalStateException("Image is null :(").toString())
    }
}
