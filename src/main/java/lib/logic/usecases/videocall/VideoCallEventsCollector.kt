/*
 * Passes each call-state value to a downstream collector, but first lets the use case react: End
 * ends the call with true, Update is handed to setUpdate, and other values only pass through.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector

import lib.logic.usecases.videocall.models.VideoCallStateModel

class VideoCallEventsCollector(
        private val useCase: VideoCallsUseCaseImpl,
        private val collector: FlowCollector<VideoCallStateModel>
) : FlowCollector<VideoCallStateModel> {

    override suspend fun emit(value: VideoCallStateModel) {
        when (value) {
            is VideoCallStateModel.End -> {
                useCase.endVideoCall(true)
            }
            is VideoCallStateModel.Update -> {
                useCase.setUpdate(value)
            }
            else -> Unit
        }
        // Runs after the use-case step, so End and Update values are also forwarded.
        collector.emit(value)
    }
}
