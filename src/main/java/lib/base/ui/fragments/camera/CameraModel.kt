/*
 * Holds captured image bytes or an exception; either may be null.
 */
package lib.base.ui.fragments.camera

class CameraModel(
    val bytes: ByteArray?,
    val error: Exception? = null
)
