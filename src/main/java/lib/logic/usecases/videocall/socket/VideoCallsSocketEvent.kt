/*
 * Signaling outcomes the socket listener reports to its owner. Rejections, stop and socket close
 * all become Close, and socket errors become Disconnect.
 */
package lib.logic.usecases.videocall.socket

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

sealed interface VideoCallsSocketEvent {
    /**
     * As emitted by the listener, isHost is always true and from/to are the output and input
     * channels.
     */
    class Register(val from: String, val to: String, val isHost: Boolean): VideoCallsSocketEvent
    object Error : VideoCallsSocketEvent
    /**
     * Carries the error from onError, which may be null.
     */
    class Disconnect(val error: Exception?) : VideoCallsSocketEvent
    /**
     * The listener emits this with an empty to and isHost false.
     */
    class Incoming(val from: String, val to: String, val isHost: Boolean) : VideoCallsSocketEvent
    class Response(val from: String, val description: SessionDescription) : VideoCallsSocketEvent
    class Communication(val from: String, val description: SessionDescription) : VideoCallsSocketEvent
    class Candidate(val from: String, val candidate: IceCandidate) : VideoCallsSocketEvent
    object Close : VideoCallsSocketEvent
}
