package lib.base.ui.fragments.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.util.ArrayDeque
import lib.base.extensions.toByteArray

/**
 * Frames are dropped unread while no listener is registered, so registering late loses nothing but
 * those frames.
 */
class CameraLuminosityAnalyzer(listener: CameraFrameAnalyzed? = null) : ImageAnalysis.Analyzer {

    private val frameRateWindow = 8
    private val frameTimestamps = ArrayDeque<Long>(5)
    private val listeners = ArrayList<CameraFrameAnalyzed>()

    private var lastAnalyzedTimestamp = 0L
    var framesPerSecond = -1.0
        private set

    init {
        listener?.let {
            listeners.add(it)
        }
    }

    fun onFrameAnalyzed(listener: CameraFrameAnalyzed) = listeners.add(listener)


    override fun analyze(image: ImageProxy) {
        if (listeners.isEmpty()) {
            // When the image is from CameraX analysis use case, must call image.close()
            // on received images when finished using them. Otherwise, new images may not
            // be received or the camera may stall.
            image.close()
            return
        }

        // Keep track of frames analyzed
        val currentTime = System.currentTimeMillis()
        // Newest timestamp goes to the head, so the head is newer and the tail older.
        frameTimestamps.push(currentTime)

        // Compute the FPS using a moving average
        while (frameTimestamps.size >= frameRateWindow) frameTimestamps.removeLast()
        // Window holds at most seven stamps; with five frames 100 ms apart, (400 / 5) ms per frame
        // gives 12.5 fps.
        val timestampFirst = frameTimestamps.peekFirst() ?: currentTime
        val timestampLast = frameTimestamps.peekLast() ?: currentTime
        // With a single stamp the span is zero and this yields Infinity.
        framesPerSecond = 1.0 / ((timestampFirst - timestampLast).toDouble() /
                frameTimestamps.size.coerceAtLeast(1)) * 1000.0

        lastAnalyzedTimestamp = frameTimestamps.first

        // Calculate the average luminosity
        val values =
            image.planes[0].buffer.toByteArray().map { it.toUByte().toInt() }
                .average()

        // Call all listeners with new value
        listeners.forEach { it(values) }

        // Closing after the listeners run keeps the buffer valid while it is read.
        image.close()
    }
}
