/*
 * Wraps a downstream FlowCollector and forwards each call state only while the app lifecycle
 * manager reports Active; values arriving in any other lifecycle state are dropped, not buffered.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector
import lib.logic.managers.lifecycle.AppLifecycleStateModel
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class VideoCallsLongPollFilterCollector(
    private val collector: FlowCollector<VideoCallStateModel>,
    private val impl: VideoCallsUseCaseImpl
) : FlowCollector<VideoCallStateModel> {

    override suspend fun emit(value: VideoCallStateModel) {
        if (impl.appLifecycleManager.state == AppLifecycleStateModel.Active) {
            collector.emit(value)
        }
    }
}
