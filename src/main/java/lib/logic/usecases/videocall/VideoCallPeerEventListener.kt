/*
 * Function object that hands each peer event straight to the use case's onPeerEvent handler.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.peer.VideoCallsPeerEvent

internal class VideoCallPeerEventListener(
    private val receiver: VideoCallsUseCaseImpl
) : (VideoCallsPeerEvent) -> Unit {
    override fun invoke(event: VideoCallsPeerEvent) {
        receiver.onPeerEvent(event)
    }
}
