/*
 * Routes each socket signalling event to a use case method: Close and Disconnect both end the
 * call, Register and Incoming pass from, to and isHost to setCall and setAnswerCompanion,
 * Candidate passes the whole event, and Response and Communication both hand from and description
 * to setDescription.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.socket.VideoCallsSocketEvent

internal class VideoCallsSocketEventHandler(
    private val event: VideoCallsSocketEvent,
    private val impl: VideoCallsUseCaseImpl
) {

    suspend fun handle() {
        // Error events are ignored, so a socket error by itself does not end the call; only Close
        // or Disconnect do.
        when (event) {
            is VideoCallsSocketEvent.Error -> Unit
            is VideoCallsSocketEvent.Close -> {
                impl.endVideoCall()
            }
            is VideoCallsSocketEvent.Register -> {
                impl.setCall(event.from, event.to, event.isHost)
            }
            is VideoCallsSocketEvent.Incoming -> {
                impl.setAnswerCompanion(event.from, event.to, event.isHost)
            }
            is VideoCallsSocketEvent.Candidate -> {
                impl.setIceCandidate(event)
            }
            is VideoCallsSocketEvent.Response -> {
                impl.setDescription(event.from, event.description)
            }
            is VideoCallsSocketEvent.Communication -> {
                impl.setDescription(event.from, event.description)
            }
            is VideoCallsSocketEvent.Disconnect -> {
                impl.endVideoCall()
            }
        }
    }
}

internal suspend fun onSocketEventAction(impl: VideoCallsUseCaseImpl, event: VideoCallsSocketEvent) =
    VideoCallsSocketEventHandler(event, impl).handle()
