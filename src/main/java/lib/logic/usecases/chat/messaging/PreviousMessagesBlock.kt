/*
 * Requests messages for the companion login through the use case's getMessages with isNext set to
 * true.
 */
package lib.logic.usecases.chat.messaging

internal class PreviousMessagesBlock(
    private val useCase: MessagingChatUseCaseImpl
) {
    suspend operator fun invoke() {
        useCase.getMessages(login = useCase.companionLogin, isNext = true)
    }
}
