/*
 * Flow that, on each collect, collects the source through a VideoCallsLongPollFilterCollector, so
 * collectors get only states emitted while the app is Active.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class VideoCallsLongPollFilterFlow(
    private val source: Flow<VideoCallStateModel>,
    private val impl: VideoCallsUseCaseImpl
) : Flow<VideoCallStateModel> {

    override suspend fun collect(collector: FlowCollector<VideoCallStateModel>) {
        source.collect(VideoCallsLongPollFilterCollector(collector, impl))
    }
}
