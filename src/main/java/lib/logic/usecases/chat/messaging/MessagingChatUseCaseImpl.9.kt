package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.toFormatTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.extensions.getMd5
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest

// This file shows one part of the MessagingChatUseCaseImpl class. This part
// covers retrying the messages that failed to send: it walks the stored error
// items, re-sends each one, and updates the message list and the error state
// according to the result.
// Members used here but declared in other parts of the class:
//   fun MutableList<MessagingChatModel>.addMessage(model: MessagingChatModel)
//   suspend fun removePremiums()
class MessagingChatUseCaseImpl(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
) : MessagingChatUseCase {
    private val _messages = MutableSharedFlow<List<MessagingChatModel>>()
    private val _errors = MutableSharedFlow<Error>()
    private val _events = MutableSharedFlow<EventsMessagingChatModels>()
    private val _captcha = Channel<CaptchaVerifyModel>()

    private val errorsMutex = Mutex()
    private val errorItems = linkedMapOf<String, Pair<SendChatRequest, MessagingChatModel>>()

    private val messagesMutex = Mutex()
    private var isPremiumItems: Boolean = false
    private var messagesItems = arrayListOf<MessagingChatModel>()

    override val models: Flow<List<MessagingChatModel>> = _messages
    override val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()


    override fun retry() {
        scope.launch {
            // The error map is copied under the lock so sending can run without holding it;
            // entries added or removed while the loop runs are not seen until the next retry.
            val items = errorsMutex.withLock { errorItems.toMap() }

            for ((_, value) in items) {
                val (request, old) = value

                var oldItem: MessagingChatModel? = null
                // The stored copy of the failed message is shown again before sending: it is added
                // when missing, or it replaces the current entry, which is kept in oldItem so a
                // later failure can put it back.
                messagesMutex.withLock {
                    val index = messagesItems.indexOfFirst { msg -> msg.uid == old.uid }

                    if (index < 0) {
                        messagesItems.addMessage(old)
                        _messages.emit(messagesItems.toList())
                    } else {
                        oldItem = messagesItems[index]
                        messagesItems[index] = old
                    }
                }

                _events.emit(EventMessageModel.StartSend)
                when (val response = chatRepository.sendMessage(request)) {
                    is Error -> when (val error = response.type) {
                        is ApiError.Captcha -> {
                            errorsMutex.withLock {
                                // The request is stored again under its mid, so it stays queued
                                // for the next retry after the captcha is solved.
                                errorItems[request.mid] = request to old
                                errorItems.toMap()
                            }

                            // send suspends until a collector of captcha receives it, so the loop
                            // waits here before moving on to the next stored message.
                            _captcha.send(
                                CaptchaVerifyModel(
                                    actionPicUid = error.picId,
                                    actionPicUrl = error.picUrl,
                                    actionPicError = error.message
                                )
                            )
                        }

                        is ApiError.PremiumRequired -> {
                            errorsMutex.withLock {
                                // The message stays queued as well; the premium notice is added at
                                // index 0 of the list.
                                errorItems[request.mid] = request to old
                                errorItems.toMap()
                            }

                            val premium = MessagingChatModel.Premium(
                                time = getEpochSecond(),
                                uid = getMd5(),
                                message = error.message,
                            )

                            messagesMutex.withLock {
                                // isPremiumItems is set while messagesMutex is held, together with
                                // the list change, so both are updated under the same lock.
                                isPremiumItems = true
                                messagesItems.add(0, premium)
                                _messages.emit(messagesItems.toList())
                            }
                        }

                        else -> {
                            _events.emit(EventMessageModel.FailSend)
                            _errors.emit(response)

                            // oldItem is set only when the message was already in the list before
                            // the retry; in that case the earlier entry is put back, otherwise the
                            // retried entry is removed.
                            if (oldItem != null) {
                                messagesMutex.withLock {
                                    val index = messagesItems.indexOfFirst { msg -> msg.uid == oldItem.uid }

                                    if (index < 0) {
                                        messagesItems.addMessage(oldItem)
                                        _messages.emit(messagesItems.toList())
                                    } else {
                                        messagesItems[index] = oldItem
                                    }
                                }
                            } else {
                                messagesMutex.withLock {
                                    val index = messagesItems.indexOfFirst { msg -> msg.uid == old.uid }
                                    if (index >= 0) {
                                        messagesItems.removeAt(index)

                                        // After removeAt, index points at the item that followed
                                        // the removed one, and index - 1 at the one before it.
                                        val next = messagesItems.getOrNull(index)
                                        val previous = messagesItems.getOrNull(index - 1)

                                        if (next is MessagingChatModel.Date) {
                                            // A date header is dropped when the removed message
                                            // was the first one or when it lay on a different day
                                            // from the message before it, so the header is not
                                            // left without a message under it.
                                            if (previous == null || previous.time.getBetweenDays(old.time) > 0) {
                                                messagesItems.removeAt(index)
                                            }
                                        }
                                    }

                                    _messages.emit(messagesItems.toList())
                                }
                            }
                        }
                    }

                    is Success -> {
                        _events.emit(EventMessageModel.SuccessSend)

                        errorsMutex.withLock {
                            // Only a successful send removes the request from the queue; the
                            // captcha and premium branches keep it.
                            errorItems.remove(request.mid)
                            errorItems.toMap()
                        }

                        // Premium notices are cleared after any successful send.
                        removePremiums()

                        val responseTime = response.value.time
                        // The message time is replaced with the time the server returns; when no
                        // time comes back, or the model is not Api, the list is not emitted again.
                        if (responseTime != null && old is MessagingChatModel.Api) {
                            messagesMutex.withLock {
                                val index = messagesItems.indexOfFirst { msg -> msg.uid == old.uid }
                                if (index >= 0) {
                                    (messagesItems[index] as? MessagingChatModel.Api)?.let { oldApi ->
                                        val updateApi = oldApi.copy(
                                            time = responseTime,
                                            formatTime = responseTime.toFormatTime()
                                        )
                                        messagesItems[index] = updateApi
                                    }
                                }

                                _messages.emit(messagesItems.toList())
                            }
                        }
                    }
                }
                // end when
            }
            // end for
        }
    }

}
