/*
 * Returns a copy of the call settings with isSelfVideo set to the given flag. settingsVideoAction
 * applies this directly to a settings model.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallSettingsModel

internal class SwitchVideoUpdate(
    private val isVideo: Boolean
) {
    suspend operator fun invoke(
        model: VideoCallSettingsModel
    ): VideoCallSettingsModel {
        return model.copy(
            isSelfVideo = isVideo
        )
    }
}

internal suspend fun VideoCallSettingsModel.settingsVideoAction(isVideo: Boolean) = SwitchVideoUpdate(isVideo)(this)
