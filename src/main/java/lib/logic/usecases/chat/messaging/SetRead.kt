/*
 * Waits one second, then marks the companion's chat as read when no message is given, or when the
 * message is an unread API message from the other side.
 */
package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.delay
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel

internal class SetRead(
    private val item: MessagingChatModel?,
    private val impl: MessagingChatUseCaseImpl
) {

    suspend operator fun invoke() {
        // The pause comes before the check, so calls that skip marking still suspend for a second.
        delay(1000)
        if (item == null) {
            impl.chatRepository.setRead(impl.companionLogin)
        } else if (item is MessagingChatModel.Api && item.owner is MessageOwnerModel.Other && !item.isRead) {
            impl.chatRepository.setRead(impl.companionLogin)
        }
    }

}
