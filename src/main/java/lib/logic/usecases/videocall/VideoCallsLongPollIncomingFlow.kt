/*
 * Narrows a flow of call states to Incoming ones by collecting the source through
 * VideoCallsLongPollIncomingCollector; each collect call starts a new collection of the source.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class VideoCallsLongPollIncomingFlow(
    private val source: Flow<VideoCallStateModel>
) : Flow<VideoCallStateModel.Incoming> {

    override suspend fun collect(collector: FlowCollector<VideoCallStateModel.Incoming>) {
        source.collect(VideoCallsLongPollIncomingCollector(collector))
    }
}
