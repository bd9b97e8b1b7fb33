/*
 * Returns the Data result of getMyStatusMeeting for the request fixed at construction, with no
 * handling of its own.
 */
package lib.logic.usecases.chat.messaging

import lib.repos.models.Data
import lib.repos.services.api.models.request.meetings.StatusMeetingRequest
import lib.repos.services.api.models.response.meetings.StatusMeetingResponse

internal class MeetingStatusDeferred(
    private val useCase: MessagingChatUseCaseImpl,
    private val request: StatusMeetingRequest
) {
    suspend operator fun invoke(): Data<StatusMeetingResponse> =
        useCase.meetingsRepository.getMyStatusMeeting(item = request)
}
