/*
 * Picks a WebRTC video capturer, preferring front-facing cameras and falling back to back-facing
 * ones.
 */
package lib.logic.usecases.videocall

import org.webrtc.CameraEnumerator
import org.webrtc.VideoCapturer

fun CameraEnumerator.getCapturer(): VideoCapturer? {
    return this.getCapturer(true) ?: this.getCapturer(false)
}

fun CameraEnumerator.getCapturer(isFrontCamera: Boolean): VideoCapturer? {
    val countsEvaluation = if (isFrontCamera) this::isFrontFacing else this::isBackFacing
    // Lazily tries devices in enumeration order, skipping any whose capturer creation returns
    // null.
    return this
        .deviceNames
        .asSequence()
        .filter(countsEvaluation)
        .mapNotNull { this.createCapturer(it, null) }
        .firstOrNull()
}
