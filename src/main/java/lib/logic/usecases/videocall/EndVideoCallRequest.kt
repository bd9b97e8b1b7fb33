/*
 * Ends the call with the companion: closes it in the repository by the companion's login, then
 * emits an empty video call long-poll response.
 */
package lib.logic.usecases.videocall

import lib.repos.services.api.models.response.longpoll.types.VideoCallLongPollResponse

private suspend fun VideoCallsUseCaseImpl.endVideoCallRequest() {
    val login = companionUserModel?.login ?: return
    videoCallsRepository.close(
        login,
    )
    longPollUseCase.emit(VideoCallLongPollResponse())
}

internal suspend fun endVideoCallAction(impl: VideoCallsUseCaseImpl) = impl.endVideoCallRequest()
