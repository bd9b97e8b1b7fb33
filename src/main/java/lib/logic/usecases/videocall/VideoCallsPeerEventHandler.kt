/*
 * Dispatches a peer event to the use case: Description events go to impl.setPeerDescModel and
 * Disconnected events are ignored; onPeerEventAction builds a handler and runs it once.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.peer.VideoCallsPeerEvent

internal class VideoCallsPeerEventHandler(
    private val event: VideoCallsPeerEvent,
    private val impl: VideoCallsUseCaseImpl
) {

    suspend fun handle() {
        when (event) {
            is VideoCallsPeerEvent.Disconnected -> Unit
            is VideoCallsPeerEvent.Description -> {
                impl.setPeerDescModel(event)
            }
        }
    }
}

internal suspend fun onPeerEventAction(impl: VideoCallsUseCaseImpl, event: VideoCallsPeerEvent) =
    VideoCallsPeerEventHandler(event, impl).handle()
