/*
 * Function object that reads impl.peerConnectionParameters on each call, returning its current
 * value, which may be null.
 */
package lib.logic.usecases.videocall

import com.nhancv.webrtcpeer.rtc_peer.PeerConnectionClient.PeerConnectionParameters

internal class VideoCallsPeerParametersProvider(
    private val impl: VideoCallsUseCaseImpl
) : () -> PeerConnectionParameters? {

    override fun invoke(): PeerConnectionParameters? {
        return impl.peerConnectionParameters
    }
}
