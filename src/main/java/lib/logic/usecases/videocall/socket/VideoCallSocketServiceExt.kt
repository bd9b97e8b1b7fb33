/*
 * Extension functions build JSON signaling messages, each tagged with an "id" field, and send them
 * as strings through the SocketService. There is also a rejection check for parsed server
 * responses. Values such as presenter and sdpMLineIndex are put in as strings, not as booleans or
 * numbers.
 */
package lib.logic.usecases.videocall.socket

import android.util.Log

import com.nhancv.webrtcpeer.rtc_comm.ws.BaseSocketCallback
import com.nhancv.webrtcpeer.rtc_comm.ws.SocketService

import kurento.response.ServerResponse
import kurento.response.TypeResponse

import org.json.JSONObject

/**
 * True only when the response type is exactly REJECTED, and false for any other type.
 */
val ServerResponse.isRejected get(): Boolean = typeRes == TypeResponse.REJECTED

/**
 * Sent first, from the listener's onOpen. The presenter flag is the string "true".
 */
fun SocketService.init(uid: String, channel: String, key: String) {
    val json = JSONObject()
    json.put("id", "translationInit")
    json.put("presenter", "true")
    json.put("crc", uid)
    json.put("translation", channel)
    json.put("key", key)
    sendMessage(json.toString())
}

/**
 * The stop message goes out before disconnect closes the socket. Reversing the order would try to
 * send on a closed connection.
 */
fun SocketService.stop() {
    Log.d("SocketService", "stop()")
    val json = JSONObject()
    json.put("id", "stop")
    sendMessage(json.toString())
    disconnect()
}

fun SocketService.disconnect() {
    // The active callback is replaced before closing. VideoCallsSocketListener.onClose itself
    // calls stop, which ends here.
    setCallBack(BaseSocketCallback())
    close()
}

fun SocketService.pong() {
    val json = JSONObject()
    json.put("id", "serverPong")
    sendMessage(json.toString())
}

fun SocketService.register(name: String) {
    val json = JSONObject()
    json.put("id", "register")
    json.put("name", name)
    sendMessage(json.toString())
}

/**
 * Reports acceptance of an incoming call, with the local SDP placed under the key sdpOffer.
 */
fun SocketService.incomingCall(from: String, sdpOffer: String) {
    val json = JSONObject()
    json.put("id", "incomingCallResponse")
    json.put("from", from)
    json.put("callResponse", "accept")
    json.put("sdpOffer", sdpOffer)
    sendMessage(json.toString())
}

fun SocketService.call(from: String, to: String, sdpOffer: String) {
    val json = JSONObject()
    json.put("id", "call")
    json.put("from", from)
    json.put("to", to)
    json.put("sdpOffer", sdpOffer)
    sendMessage(json.toString())
}

/**
 * The candidate fields are nested in their own object under "candidate", and the line index
 * arrives already as a string.
 */
fun SocketService.iceCandidate(candidate: String, sdpMid: String, sdpMLine: String) {
    val candidateJson = JSONObject()
    candidateJson.put("candidate", candidate)
    candidateJson.put("sdpMid", sdpMid)
    candidateJson.put("sdpMLineIndex", sdpMLine)
    val json = JSONObject()
    json.put("id", "onIceCandidate")
    json.put("candidate", candidateJson)
    sendMessage(json.toString())
}
