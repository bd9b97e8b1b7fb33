/*
 * Immutable set of what one call connection needs: both parties' identities, WebRTC ICE servers,
 * signalling host, channel names, a security key and role flags.
 */
package lib.logic.usecases.videocall.models

import org.webrtc.PeerConnection

data class VideoCallConnectModel(
        val selfLogin: String,
        val selfUid: String,
        val companionLogin: String,
        val iceServers: List<PeerConnection.IceServer>,
        val outputChannel: String,
        val inputChannel: String,
        val securityKey: String,
        val signalHost: String,
        val isCallStarter: Boolean,
        val isHost: Boolean,
        val from: String,
        val to: String,
)
