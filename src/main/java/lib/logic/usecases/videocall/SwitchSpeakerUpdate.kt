/*
 * Toggles the speaker through the app's audio manager and returns a copy of the settings with
 * isSpeakerOn set to the toggle's result.
 */
package lib.logic.usecases.videocall

import lib.logic.extensions.switchAudioManagerSpeaker
import lib.logic.usecases.videocall.models.VideoCallSettingsModel

internal class SwitchSpeakerUpdate(
    private val impl: VideoCallsUseCaseImpl
) {
    suspend operator fun invoke(
        model: VideoCallSettingsModel
    ): VideoCallSettingsModel {
        return model.copy(
            isSpeakerOn = impl.app.switchAudioManagerSpeaker()
        )
    }
}
