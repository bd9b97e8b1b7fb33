/*
 * Forwards only the Incoming subtype of call states to the wrapped collector; every other state
 * fails the safe cast and is skipped.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class VideoCallsLongPollIncomingCollector(
    private val collector: FlowCollector<VideoCallStateModel.Incoming>
) : FlowCollector<VideoCallStateModel> {

    override suspend fun emit(value: VideoCallStateModel) {
        (value as? VideoCallStateModel.Incoming)?.let { collector.emit(it) }
    }
}
