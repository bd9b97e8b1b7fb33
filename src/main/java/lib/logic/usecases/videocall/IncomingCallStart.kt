/*
 * Prepares audio for an incoming call: the audio manager is set up first, then the player, both
 * with isCallStarter false, and the player uses the item's incoming call sound.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallStateModel

private suspend fun VideoCallsUseCaseImpl.incomingCallStart(item: VideoCallStateModel.Incoming) {
    setAudioManager(isCallStarter = false)
    // A missing sound setting falls back to 0.
    startPlayer(
        isCallStarter = false,
        soundRes = item.settings?.incomingCallSound ?: 0,
    )
}

internal suspend fun incomingCall2(impl: VideoCallsUseCaseImpl, item: VideoCallStateModel.Incoming) =
    impl.incomingCallStart(item)
