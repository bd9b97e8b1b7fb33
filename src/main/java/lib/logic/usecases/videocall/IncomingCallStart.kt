package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallStateModel

private suspend fun VideoCallsUseCaseImpl.incomingCallStart(item: VideoCallStateModel.Incoming) {
    setAudioManager(value = false)
    // Plays once, not looped; a missing sound setting falls back to 0.
    startPlayer(
        loop = false,
        soundTrack = item.settings?.incomingCallSound ?: 0,
    )
}
