/*
 * Toggles the microphone through the app's audio manager and returns a copy of the settings with
 * isMicMute set to the toggle's result.
 */
package lib.logic.usecases.videocall

import lib.logic.extensions.switchAudioManagerMic
import lib.logic.usecases.videocall.models.VideoCallSettingsModel

internal class SwitchMicUpdate(
    private val impl: VideoCallsUseCaseImpl
) {
    suspend operator fun invoke(
        model: VideoCallSettingsModel
    ): VideoCallSettingsModel {
        return model.copy(
            isMicMute = impl.app.switchAudioManagerMic()
        )
    }
}
