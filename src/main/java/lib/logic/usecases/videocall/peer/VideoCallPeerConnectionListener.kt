/*
 * Connects the callbacks of a WebRTC peer connection to the signaling socket and to the owner's
 * event callback. Each local session description is emitted as a Description event, and under the
 * initiator condition it is also sent through the socket as an accepted call response. Each ICE
 * candidate goes straight to the socket. The client and its parameters are read through lambdas at
 * every callback, so the current instance is used rather than one captured at construction. ICE
 * disconnection emits Disconnected, and the remaining callbacks only log.
 */
package lib.logic.usecases.videocall.peer

import android.util.Log

import com.nhancv.webrtcpeer.rtc_comm.ws.SocketService
import com.nhancv.webrtcpeer.rtc_peer.PeerConnectionClient
import com.nhancv.webrtcpeer.rtc_peer.SignalingParameters

import lib.logic.usecases.videocall.models.VideoCallConnectModel
import lib.logic.usecases.videocall.socket.iceCandidate
import lib.logic.usecases.videocall.socket.incomingCall

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

class VideoCallPeerConnectionListener(
    private val from: String,
    private val videoCallConnect: VideoCallConnectModel,
    private val socketService: SocketService,
    private val signalingParameters: SignalingParameters,
    private val peerClient: () -> PeerConnectionClient?,
    private val peerParameters: () -> PeerConnectionClient.PeerConnectionParameters?,
    private val onEvent: (event: VideoCallsPeerEvent) -> Unit
) : PeerConnectionClient.PeerConnectionEvents {

    override fun onLocalDescription(key: String?, sdp: SessionDescription?) {
        Log.d(TAG, "onLocalDescription($key, $sdp)")
        if (sdp == null) return
        val sdpHost: String? = sdp.description
        onEvent(VideoCallsPeerEvent.Description(sdp))
        // The socket message is sent only when the signaling parameters mark this side as
        // initiator, the connect model is not host, and the description text is non-null. The
        // local SDP is then sent under the sdpOffer key of an incomingCallResponse that carries
        // callResponse "accept".
        if (signalingParameters.initiator && !videoCallConnect.isHost && sdpHost != null) {
            socketService.incomingCall(from, sdpHost)
        }
        // The bitrate cap is applied only when parameters exist and videoMaxBitrate is above zero,
        // so a null or 0 value skips it. It runs after the Description event has been emitted.
        peerParameters()?.videoMaxBitrate?.takeIf { it > 0 }?.let { maxBitrate ->
            peerClient()?.setVideoMaxBitrate(maxBitrate)
        }
    }

    override fun onIceCandidate(key: String?, candidate: IceCandidate?) {
        Log.d(TAG, "onIceCandidate($key, $candidate)")
        if (candidate == null) return
        // The integer line index is sent as text, so index 0 goes out as "0".
        socketService.iceCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex.toString())
    }

    override fun onIceCandidatesRemoved(key: String?, candidates: Array<IceCandidate>?) {
        Log.d(TAG, "onIceCandidatesRemoved($key, $candidates)")
    }

    override fun onIceConnected(key: String?) {
        Log.d(TAG, "onIceConnected($key)")
        // Stats are switched on only once ICE connects. The stats-ready callback below only logs
        // the reports.
        peerClient()?.enableStatsEvents("single", true, 1000)
    }

    override fun onIceDisconnected(key: String?) {
        Log.d(TAG, "onIceDisconnected($key)")
        // Only the ICE-level disconnect reaches the owner, because onDisconnected just logs.
        onEvent(VideoCallsPeerEvent.Disconnected)
    }

    override fun onConnected(key: String?) {
        Log.d(TAG, "onConnected($key)")
    }

    override fun onDisconnected(key: String?) {
        Log.d(TAG, "onDisconnected($key)")
    }

    override fun onPeerConnectionClosed(key: String?) {
        Log.d(TAG, "onPeerConnectionClosed($key)")
    }

    override fun onPeerConnectionStatsReady(key: String?, reports: Array<out StatsReport>?) {
        Log.d(TAG, "onPeerConnectionStatsReady($key, $reports)")
    }

    override fun onPeerConnectionError(key: String?, description: String?) {
        Log.d(TAG, "onPeerConnectionError($key, $description)")
    }

    companion object {
        private val TAG = "VideoCallPeerConnectionListener"
    }
}
