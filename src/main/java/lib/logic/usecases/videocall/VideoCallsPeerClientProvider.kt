/*
 * Function object that reads impl.peerConnectionClient at each call, so callers see its current,
 * possibly null, value.
 */
package lib.logic.usecases.videocall

import com.nhancv.webrtcpeer.rtc_peer.PeerConnectionClient

internal class VideoCallsPeerClientProvider(
    private val impl: VideoCallsUseCaseImpl
) : () -> PeerConnectionClient? {

    override fun invoke(): PeerConnectionClient? {
        return impl.peerConnectionClient
    }
}
