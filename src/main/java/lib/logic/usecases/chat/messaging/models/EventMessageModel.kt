/*
 * Three singleton send-progress events, accepted anywhere an EventsMessagingChatModels.Message is
 * expected.
 */
package lib.logic.usecases.chat.messaging.models

sealed interface EventMessageModel : EventsMessagingChatModels.Message {
    object StartSend : EventMessageModel
    object SuccessSend : EventMessageModel
    object FailSend : EventMessageModel
}
