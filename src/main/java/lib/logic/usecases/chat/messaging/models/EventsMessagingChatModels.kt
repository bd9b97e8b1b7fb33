/*
 * Sealed root that splits messaging chat events into Message and Status branches.
 */
package lib.logic.usecases.chat.messaging.models

sealed interface EventsMessagingChatModels {
    sealed interface Message : EventsMessagingChatModels
    sealed interface Status : EventsMessagingChatModels
}
