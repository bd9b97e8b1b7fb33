package lib.logic.usecases.videocall

import lib.repos.models.Data
import lib.repos.services.api.models.response.user.profile.ProfileResponse

internal class StartProfileDeferred(
    private val impl: VideoCallsUseCaseImpl
) {
    suspend fun run(): Data<ProfileResponse> {
        // Passing isForceUpdate as false lets the repository answer without forcing a fresh profile
        // load.
        return impl.selfRepository.getSelfProfile(
            isForceUpdate = false
        )
    }
}

internal suspend fun startVideoCallProfile(impl: VideoCallsUseCaseImpl) = StartProfileDeferred(impl).run()
