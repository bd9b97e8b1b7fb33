/*
 * Two singleton states, online and offline, usable wherever EventsMessagingChatModels.Status is
 * expected.
 */
package lib.logic.usecases.chat.messaging.models

sealed interface StatusMessageModel : EventsMessagingChatModels.Status {

    object Online : StatusMessageModel

    object Offline : StatusMessageModel

}
