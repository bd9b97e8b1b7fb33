/*
 * Applies one long-poll result to a MessagingChatUseCaseImpl's shared state. Errors go to its
 * error stream. Message and read events from the companion edit messagesItems under messagesMutex
 * and then publish a copy. Video-call events start videoCallLongPoll in the given scope.
 */
package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.longpoll.types.IsReadLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.MessageLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.VideoCallLongPollResponse

internal class HandleLongPollBlock(
    private val item: Data<TypeLongPoll>,
    private val useCase: MessagingChatUseCaseImpl
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        when (item) {
            is Error -> {
                // NotModified is skipped, so only other error types reach collectors of _errors.
                if (item.type !is NetworkError.NotModified) {
                    useCase._errors.emit(item)
                }
            }

            is Success -> {
                when (val response = item.value) {
                    is MessageLongPollResponse -> {
                        // Events from other users are ignored. If prof is null, the comparison
                        // fails unless companionLogin is also null.
                        if (response.prof?.login == useCase.companionLogin) {
                            // A null mapping returns from invoke entirely, so the message is
                            // dropped and nothing is emitted.
                            val messagingChatModel =
                                response.mapLongPollToMessagingChatModel() ?: return
                            // Api models are enriched by completeModel. If that yields null, the
                            // unenriched model is still added.
                            val resolvedModel = if (messagingChatModel is MessagingChatModel.Api) {
                                useCase.completeModel(messagingChatModel) ?: messagingChatModel
                            } else {
                                messagingChatModel
                            }
                            // Editing and emitting inside one lock stops concurrent handlers from
                            // interleaving changes. toList hands collectors a copy rather than the
                            // live list.
                            useCase.messagesMutex.withLock {
                                useCase.addMessage(useCase.messagesItems, resolvedModel)
                                useCase._messages.emit(useCase.messagesItems.toList())
                            }
                        }
                    }

                    is IsReadLongPollResponse -> {
                        if (response.prof?.login == useCase.companionLogin) {
                            useCase.messagesMutex.withLock {
                                // Every unread Api message is replaced by a read copy, so [read,
                                // unread, unread] becomes all read. Non-Api entries stay as they
                                // are, and a snapshot is emitted even when nothing changed.
                                useCase.messagesItems.forEachIndexed { index, model ->
                                    if (model is MessagingChatModel.Api && !model.isRead) {
                                        useCase.messagesItems[index] = model.copy(isRead = true)
                                    }
                                }
                                useCase._messages.emit(useCase.messagesItems.toList())
                            }
                        }
                    }

                    is VideoCallLongPollResponse -> {
                        // Launched rather than awaited, so invoke returns without waiting for
                        // videoCallLongPoll.
                        scope.launch {
                            useCase.videoCallLongPoll()
                        }
                    }

                    else -> Unit
                }
            }

            else -> Unit
        }
    }
}
