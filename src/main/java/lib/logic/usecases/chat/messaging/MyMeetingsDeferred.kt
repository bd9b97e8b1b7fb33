/*
 * Returns the Data result of the meetings repository's getMyMeetings call as is.
 */
package lib.logic.usecases.chat.messaging

import lib.repos.models.Data
import lib.repos.services.api.models.response.meetings.GetMeetingsResponse

internal class MyMeetingsDeferred(
    private val useCase: MessagingChatUseCaseImpl
) {
    suspend operator fun invoke(): Data<GetMeetingsResponse> =
        useCase.meetingsRepository.getMyMeetings()
}
