/*
 * Builds and starts an RTCAudioManager whose state and device callbacks go to impl.onAudioEvents,
 * then stores the started manager in impl.audioManagerRTC.
 */
package lib.logic.usecases.videocall

import com.nhancv.webrtcpeer.rtc_plugins.RTCAudioManager

internal class VideoCallsAudioSetupTask(private val impl: VideoCallsUseCaseImpl) {

    fun run() {
        val manager = RTCAudioManager.create(impl.app)
        manager.start({ state, devices ->
            impl.onAudioEvents(state, devices)
        }, true)
        impl.audioManagerRTC = manager
    }
}

internal fun setCallMain(impl: VideoCallsUseCaseImpl) = VideoCallsAudioSetupTask(impl).run()
