/*
 * Copies the companion's video flag from a state Update into a new copy of the call settings. The
 * settingsUpdateAction extension builds the transform and applies it to the receiver settings.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallSettingsModel
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class UpdateSettingsTransform(
    private val item: VideoCallStateModel.Update
) {
    suspend operator fun invoke(
        model: VideoCallSettingsModel
    ): VideoCallSettingsModel {
        return model.copy(
            isCompanionVideo = item.isCompanionVideo
        )
    }
}

internal suspend fun VideoCallSettingsModel.settingsUpdateAction(item: VideoCallStateModel.Update) =
    UpdateSettingsTransform(item)(this)
