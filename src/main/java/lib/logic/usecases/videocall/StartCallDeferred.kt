/*
 * Starts a video call with a user by passing the user's login to the repository's start call and
 * returning its Data result unchanged.
 */
package lib.logic.usecases.videocall

import lib.logic.usecases.videocall.models.VideoCallUserModel
import lib.repos.models.Data
import lib.repos.services.api.models.response.videocalls.VideoCallConnectResponse

internal class StartCallDeferred(
    private val impl: VideoCallsUseCaseImpl,
    private val user: VideoCallUserModel
) {
    suspend fun run(): Data<VideoCallConnectResponse> {
        return impl.videoCallsRepository.start(user.login)
    }
}

/**
 * Builds a one-shot StartCallDeferred and runs it at once, so no state is kept between calls.
 */
internal suspend fun startVideoCallCall(impl: VideoCallsUseCaseImpl, user: VideoCallUserModel) =
    StartCallDeferred(impl, user).run()
