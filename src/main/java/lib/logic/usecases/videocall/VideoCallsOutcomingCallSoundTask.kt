/*
 * Sets up the audio manager for an outgoing call, then starts the player with the configured
 * outgoing call sound, using 0 when settings or that sound is null.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class VideoCallsOutcomingCallSoundTask(
    private val impl: VideoCallsUseCaseImpl,
    private val item: VideoCallStateModel.Outcoming
) {

    fun run() {
        impl.setAudioManager(true)
        impl.startPlayer(true, item.settings?.outcomingCallSound ?: 0)
    }
}

internal fun outcomingCall2(impl: VideoCallsUseCaseImpl, item: VideoCallStateModel.Outcoming) =
    VideoCallsOutcomingCallSoundTask(impl, item).run()
