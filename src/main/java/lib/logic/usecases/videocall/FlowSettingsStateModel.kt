/*
 * Applies a settings model to a video call state, but only for the states that carry settings.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallSettingsModel
import lib.logic.usecases.videocall.models.VideoCallStateModel

private suspend fun flowSettingsStateModel(
    model: VideoCallStateModel,
    settings: VideoCallSettingsModel,
): VideoCallStateModel {

    // Incoming, Outcoming and Talk each get a copy of the given settings. None, Update and End are
    // returned as the same instance, unchanged.
    return when (model) {
        is VideoCallStateModel.None -> model
        is VideoCallStateModel.Incoming -> model.copy(settings = settings.copy())
        is VideoCallStateModel.Outcoming -> model.copy(settings = settings.copy())
        is VideoCallStateModel.Talk -> model.copy(settings = settings.copy())
        is VideoCallStateModel.Update -> model
        is VideoCallStateModel.End -> model
    }
}

internal suspend fun VideoCallSettingsModel.settingsStateAction(model: VideoCallStateModel) =
    flowSettingsStateModel(model, this)
