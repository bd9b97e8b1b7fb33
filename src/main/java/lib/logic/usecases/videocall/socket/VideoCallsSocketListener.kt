/*
 * Runs the signaling handshake over the WebSocket. On open it sends translationInit. The init
 * response leads to register, and a non-rejected register response emits Register, but only when
 * this side is not the call starter. Later messages are parsed with Gson into ServerResponse and
 * mapped to events by their id. Rejections, stopCommunication and socket close stop the socket and
 * emit Close. _from holds the caller of the latest incoming call and serves as the sender of
 * Response, Candidate and Communication events.
 */
package lib.logic.usecases.videocall.socket

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nhancv.webrtcpeer.rtc_comm.ws.BaseSocketCallback
import com.nhancv.webrtcpeer.rtc_comm.ws.SocketService

import kurento.response.IdResponse
import kurento.response.ServerResponse

import lib.logic.usecases.videocall.models.VideoCallConnectModel

import org.java_websocket.handshake.ServerHandshake
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class VideoCallsSocketListener(
    private val videoCallConnect: VideoCallConnectModel,
    private val socketService: SocketService,
    private val onEvent: (event: VideoCallsSocketEvent) -> Unit
): BaseSocketCallback() {

    private var _from : String? = null
    /**
     * Falls back to outputChannel until an INCOMING_CALL sets _from, and again after onClose
     * clears it.
     */
    val from: String get() =  _from ?: videoCallConnect.outputChannel

    override fun onOpen(serverHandshake: ServerHandshake?) {
        super.onOpen(serverHandshake)
        Log.d(TAG, "onOpen($serverHandshake)")
        socketService.init(videoCallConnect.selfUid, videoCallConnect.outputChannel, videoCallConnect.securityKey)
    }

    override fun onMessage(message: String?) {
        super.onMessage(message)
        Log.d(TAG, "onMessage($message)")
        if (message == null) return
        val modelType = object : TypeToken<ServerResponse>() {}.type
        // Malformed JSON, or any parse exception, becomes null, and the message is then ignored
        // silently.
        val telegram = try { Gson().fromJson<ServerResponse>(message.toString(), modelType) } catch (e: Exception) { null }
        if (telegram != null) {
            when (telegram.idRes) {
                IdResponse.TRANSLATION_INIT_RESPONSE -> {
                    if (telegram.isRejected) {
                        socketService.stop()
                        onEvent(VideoCallsSocketEvent.Close)
                    } else {
                        socketService.register(videoCallConnect.outputChannel)
                    }
                }
                IdResponse.REGISTER_RESPONSE -> {
                    // When the response is not rejected and this side is the call starter, nothing
                    // is emitted.
                    when {
                        telegram.isRejected -> {
                            socketService.stop()
                            onEvent(VideoCallsSocketEvent.Close)
                        }
                        !videoCallConnect.isCallStarter -> {
                            onEvent(VideoCallsSocketEvent.Register(videoCallConnect.outputChannel, videoCallConnect.inputChannel, true))
                        }
                    }
                }
                IdResponse.INCOMING_CALL -> {
                    when (telegram.from) {
                        // An incoming call without a sender emits Close without stopping the
                        // socket.
                        null -> {
                            onEvent(VideoCallsSocketEvent.Close)
                        }
                        else -> {
                            // Stored before the event is emitted, so handlers that read from
                            // already see the new caller.
                            _from = telegram.from
                            onEvent(VideoCallsSocketEvent.Incoming(telegram.from!!, "", false))
                        }
                    }
                }
                IdResponse.CALL_RESPONSE -> {
                    if (telegram.isRejected) {
                        socketService.stop()
                        onEvent(VideoCallsSocketEvent.Close)
                    } else {
                        val sdpAnswer = telegram.sdpAnswer
                        // The answer SDP from the server is wrapped as ANSWER exactly as received.
                        val description = SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer)
                        onEvent(VideoCallsSocketEvent.Response(from, description))
                    }
                }
                IdResponse.ICE_CANDIDATE -> {
                    // The constructor order is mid, line index, then SDP text, which differs from
                    // the JSON field order.
                    val candidate = IceCandidate(telegram.candidate.sdpMid, telegram.candidate.sdpMLineIndex, telegram.candidate.sdp)
                    onEvent(VideoCallsSocketEvent.Candidate(from, candidate))
                }
                IdResponse.START_COMMUNICATION -> {
                    val sdpAnswer = telegram.sdpAnswer
                    val description = SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer)
                    onEvent(VideoCallsSocketEvent.Communication(from, description))
                }
                IdResponse.STOP_COMMUNICATION -> {
                    socketService.stop()
                    onEvent(VideoCallsSocketEvent.Close)
                }
                IdResponse.SERVER_PING -> {
                    // Each server ping gets one pong.
                    socketService.pong()
                }
                else -> Unit
            }
        }
    }

    override fun onClose(i: Int, s: String?, b: Boolean) {
        super.onClose(i, s, b)
        Log.d(TAG, "onClose($i, $s, $b)")
        // Cleared so that a later session falls back to outputChannel.
        _from = null
        // stop also replaces the callback, so no further events reach this listener from that
        // socket.
        socketService.stop()
        onEvent(VideoCallsSocketEvent.Close)
    }

    override fun onError(e: Exception?) {
        super.onError(e)
        Log.d(TAG, "onError($e)")
        // Only disconnects, without sending a stop message. The exception is passed on and may be
        // null.
        socketService.disconnect()
        onEvent(VideoCallsSocketEvent.Disconnect(e))
    }

    companion object {
        private val TAG = "VideoCallsSocketListener"
    }
}
