/*
 * Builds a video-call connect model from the user and the server response, converting its ICE
 * servers to WebRTC ones, or returns null if a required field is missing.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallConnectModel
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.videocalls.IceServer
import lib.repos.services.api.models.response.videocalls.VideoCallConnectResponse
import org.webrtc.PeerConnection

fun mapToVideoCallConnectModel(user: BaseUser, video: VideoCallConnectResponse): VideoCallConnectModel? {
    // Any null field aborts the whole mapping through its elvis return; the last four arguments
    // are constant literals.
    return VideoCallConnectModel(
        selfLogin = user.login ?: return null,
        selfUid = user.uid ?: return null,

        companionLogin = video.login ?: return null,
        iceServers = video.iceServers?.mapToLibraryIceServers() ?: return null,

        outputChannel = video.output ?: return null,
        inputChannel = video.input ?: return null,
        securityKey = video.key ?: return null,

        signalHost = video.signalUrl ?: return null,

        false,
        false,
        "",
        "",
    )
}

private fun List<IceServer>.mapToLibraryIceServers()
    = this.mapNotNull { server ->
        val url = server.urls ?: return@mapNotNull null
        val username = server.username
        val password = server.credential

        // Credentials are set only if both are present; servers without a URL are dropped, so a
        // list with no usable servers maps to an empty list rather than null.
        if (username != null && password != null)
            PeerConnection.IceServer.builder(url).setUsername(username).setPassword(password).createIceServer()
        else PeerConnection.IceServer.builder(url).createIceServer()

    }
