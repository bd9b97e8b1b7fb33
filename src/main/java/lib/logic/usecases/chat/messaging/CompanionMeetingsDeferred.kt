/*
 * Returns the meetings repository's getUserMeetings result for the use case's companion login,
 * with no handling of its own.
 */
package lib.logic.usecases.chat.messaging

import lib.repos.models.Data
import lib.repos.services.api.models.response.meetings.GetMeetingsResponse

internal class CompanionMeetingsDeferred(
    private val useCase: MessagingChatUseCaseImpl
) {
    suspend operator fun invoke(): Data<GetMeetingsResponse> =
        useCase.meetingsRepository.getUserMeetings(login = useCase.companionLogin)
}
