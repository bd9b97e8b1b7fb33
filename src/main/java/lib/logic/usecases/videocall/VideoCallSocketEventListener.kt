/*
 * Function object that hands each socket event straight to the use case's onSocketEvent handler.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.socket.VideoCallsSocketEvent

internal class VideoCallSocketEventListener(
    private val receiver: VideoCallsUseCaseImpl
) : (VideoCallsSocketEvent) -> Unit {
    override fun invoke(event: VideoCallsSocketEvent) {
        receiver.onSocketEvent(event)
    }
}
