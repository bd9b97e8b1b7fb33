/*
 * Asks the repository to update the call for a login within a five-second limit. Any Error result
 * is sent to the use case's error channel, except a not-found error.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.withTimeout
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.models.errors.ApiError

internal class StartTimerAction(
    private val impl: VideoCallsUseCaseImpl,
    private val login: String
) {
    /**
     * If the update or the send is still running after 5000 ms, withTimeout cancels it by throwing
     * TimeoutCancellationException.
     */
    suspend fun run() = withTimeout(5000L) {
        val data = impl.videoCallsRepository.update(login)
        // A missing call is not reported as an error
        if (data !is Success && data is Error && data.type !is ApiError.NotFound) {
            impl._error.send(data)
        }
    }
}

internal suspend fun setStartTimerAction(impl: VideoCallsUseCaseImpl, login: String) =
    StartTimerAction(impl, login).run()
