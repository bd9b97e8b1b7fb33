/*
 * Events the peer listener emits: a local description or an ICE disconnect.
 */
package lib.logic.usecases.videocall.peer

import org.webrtc.SessionDescription

sealed interface VideoCallsPeerEvent {
    class Description(val desc: SessionDescription) : VideoCallsPeerEvent
    object Disconnected : VideoCallsPeerEvent
}
