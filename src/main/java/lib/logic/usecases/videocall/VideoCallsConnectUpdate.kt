/*
 * Returns a copy of a VideoCallConnectModel with isHost, from and to replaced and other fields
 * taken from the input; as a function object it can be passed as an update, and setCallAction
 * applies it once.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallConnectModel

internal class VideoCallsConnectUpdate(
    private val isHost: Boolean,
    private val from: String,
    private val to: String
) : (VideoCallConnectModel) -> VideoCallConnectModel {

    override fun invoke(item: VideoCallConnectModel): VideoCallConnectModel {
        return item.copy(isHost = isHost, from = from, to = to)
    }
}

internal fun setCallAction(item: VideoCallConnectModel, isHost: Boolean, from: String, to: String) =
    VideoCallsConnectUpdate(isHost, from, to)(item)
