/*
 * True when any entry in subscribeMeetingsItems has the same id. Other fields are not compared,
 * and an empty list gives false.
 */
package lib.logic.usecases.chat.messaging

import lib.repos.services.api.models.response.meetings.Meeting

internal class SubscribedMeetingFilter(
    private val useCase: MessagingChatUseCaseImpl
) {
    operator fun invoke(
        item: Meeting
    ): Boolean =
        useCase.subscribeMeetingsItems.any { it.id == item.id }
}
