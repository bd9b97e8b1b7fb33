/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package lib.logic.usecases.chat.messaging.models

class MessagingChatModelApiExternalSyntheticBackport0
