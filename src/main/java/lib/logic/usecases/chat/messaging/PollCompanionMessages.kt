/*
 * Polling simply reloads messages for the stored companion login through getMessages.
 */
package lib.logic.usecases.chat.messaging

suspend fun MessagingChatUseCaseImpl.pollCompanionMessages() = getMessages(companionLogin)
