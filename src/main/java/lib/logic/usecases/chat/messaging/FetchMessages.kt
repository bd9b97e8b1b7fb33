/*
 * Loads a page of chat messages under messagesMutex, either starting over or appending the next
 * page to messagesItems. Replies are mapped, completed and, for messages owned by the other side,
 * given the companion's login and name; date entries are then placed between neighbours through
 * isDateAdded. Errors and an exhausted next-page request go to _errors, and each successful page
 * emits the whole list to _messages.
 */
package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.sync.withLock
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.request.chat.MessagesChatRequest
import lib.repos.services.api.models.response.messaging.chat.MessagesChatResponse

suspend fun MessagingChatUseCaseImpl.fetchMessages(login: String, isNext: Boolean) {
    messagesMutex.withLock {
        // A next-page request after the last page emits Empty without calling the repository.
        if (!hasMore && isNext) {
            _errors.emit(Empty)
            return
        }
        // A fresh load clears the list and restores hasMore, so the computed offset starts again
        // at zero.
        if (!isNext) {
            hasMore = true
            messagesItems.clear()

            setMeetingsData()
                .let { if (it is Error) return _errors.emit(it) }
        }

        // Offset counts the stored messages, leaving out inserted Date entries.
        val request = MessagesChatRequest(
            login = login,
            offset = messagesItems.count { it !is MessagingChatModel.Date }
        )

        val payload = chatRepository.getMessages(request)

        when (payload) {
            is Error -> return _errors.emit(payload)
            is Success -> {
                // Only a fresh load marks the chat read; paging to further messages does not.
                if (!isNext) setRead()

                val response = payload.value as MessagesChatResponse

                hasMore = response.has_more.mapToBoolean()

                // Messages arrive newest first; walk them from the last index down to the first.
                val itemsIngoing =
                    response.messages.orEmpty().asReversed().mapNotNull { message ->
                        message.mapToMessagingChatModel()?.let { completeModel(it) }?.let { model ->
                            if (model.owner is MessageOwnerModel.Other) {
                                model.copy(
                                    login = companionLogin,
                                    name = companionName
                                )
                            } else {
                                model
                            }
                        }
                    }

                val itemsAdding = mutableListOf<MessagingChatModel>()
                var previou: MessagingChatModel? = null
                itemsIngoing.forEach { model ->
                    previou?.let { isDateAdded(itemsAdding, model, it) }
                    itemsAdding.add(model)
                    previou = model
                }
                val messagesLast = messagesItems.lastOrNull()
                val messagesAddFirst = itemsAdding.firstOrNull()
                // The stored tail and the batch's first item are checked against each other too,
                // so consecutive pages are joined the same way.
                if (messagesAddFirst != null && messagesLast != null) {
                    isDateAdded(messagesItems, messagesAddFirst, messagesLast)
                }

                // On the last page a closing date follows the newest batch item, or, for an empty
                // batch, the stored tail unless that is already a Date.
                if (!hasMore) {
                    val adding = previou
                    val existing = messagesItems.lastOrNull()

                    when {
                        adding != null -> addDate(itemsAdding, adding)
                        existing != null && existing !is MessagingChatModel.Date -> {
                            addDate(messagesItems, existing)
                        }
                    }
                }

                messagesItems.addAll(itemsAdding)
                // A copy is emitted, so collectors never see later changes to messagesItems.
                _messages.emit(messagesItems.toList())
            }
        }
    }
}
