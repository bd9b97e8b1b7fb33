/*
 * Fetches subscribed meetings from the meetings repository and returns its Data-wrapped response
 * unchanged, suspending until that call completes.
 */
package lib.logic.usecases.chat.messaging

import lib.repos.models.Data
import lib.repos.services.api.models.response.meetings.GetMeetingsResponse

/** Загрузка подписанных ивентов. */
internal class SubscribeMeetingsDeffer(
    private val impl: MessagingChatUseCaseImpl
) {

    suspend operator fun invoke(): Data<GetMeetingsResponse> = impl.meetingsRepository.getSubscribeMeetings()

}
