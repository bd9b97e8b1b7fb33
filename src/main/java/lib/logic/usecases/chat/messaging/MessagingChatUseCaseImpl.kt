package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.sync.withLock
import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.toFormatTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.extensions.getMd5
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

/**
 * Optimistic send: the message is shown before the server confirms it, then rolled back or updated
 * depending on the result.
 */
internal suspend fun MessagingChatUseCaseImpl.send(message: String) {
    // Whitespace-only input is ignored and nothing is sent.
    val text = message.trim()
    if (text.isEmpty()) return
    val mid = getMd5()
    val request = SendChatRequest(
        companionLogin = companionLogin,
        message = text,
        mid = mid,
    )
    // The local time is a placeholder until the server returns its own time on success.
    val now = getEpochSecond()
    val api = MessagingChatModel.Api(
        uid = mid,
        owner = MessageOwnerModel.Me,
        message = MessageTypeModel.Text(text),
        isShown = false,
        time = now,
        formatTime = now.toFormatTime(),
        relativeTime = getRelativeTime(now),
    )
    // If an item with this uid already exists it is replaced and the old one is returned so a
    // failed send can restore it; null means the message was newly added.
    val oldModel = messagesMutex.withLock {
        val index = messagesItems.indexOfFirst { it.uid == api.uid }
        if (index >= 0) {
            messagesItems[index].also {
                messagesItems[index] = api
            }
        } else {
            messagesItems.addMessage(api)
            _messages.emit(messagesItems.toList())
            null
        }
    }
    _events.emit(EventMessageModel.StartSend)
    when (val attempt = chatRepository.sendMessage(request)) {
        is Error -> when (val type = attempt.type) {
            is ApiError.Captcha -> {
                errorsMutex.withLock {
                    // Keeping the request and model under its mid lets the send be retried after
                    // the captcha is solved.
                    errorItems.put(request.mid, request to api)
                    errorItems.toMap()
                }
                _captcha.send(
                    CaptchaVerifyModel(
                        picId = type.picId,
                        picUrl = type.picUrl,
                        error = type.message,
                    )
                )
                // The optimistic message stays in the list while the captcha is pending.
                return
            }
            is ApiError.PremiumRequired -> {
                errorsMutex.withLock {
                    errorItems.put(request.mid, request to api)
                    errorItems.toMap()
                }
                val error = MessagingChatModel.Premium(
                    uid = getMd5(),
                    time = getEpochSecond(),
                    error = type.message,
                )
                messagesMutex.withLock {
                    isPremiumItems = true
                    // The premium notice goes in at index 0, in front of every other item.
                    messagesItems.add(0, error)
                    _messages.emit(messagesItems.toList())
                }
                return
            }

            else -> {
                _events.emit(EventMessageModel.FailSend)
                _errors.emit(attempt)
                // Undo the optimistic update: drop the new message or restore the replaced one
                if (oldModel == null) {
                    messagesMutex.withLock {
                        val index = messagesItems.indexOfFirst { it.uid == api.uid }
                        if (index >= 0) {
                            messagesItems.removeAt(index)
                            val nextItem = messagesItems.getOrNull(index)
                            val prevItem = messagesItems.getOrNull(index - 1)
                            // A date separator right after the removed message is dropped only
                            // when nothing precedes it or the previous item is from another day,
                            // so a header is not left standing with no messages under it.
                            if (
                                nextItem is MessagingChatModel.Date
                                && (prevItem == null || prevItem.time.getBetweenDays(api.time) > 0)
                            ) {
                                messagesItems.removeAt(index)
                            }
                        }
                        _messages.emit(messagesItems.toList())
                    }
                } else {
                    messagesMutex.withLock {
                        val index = messagesItems.indexOfFirst { it.uid == oldModel.uid }
                        // The original is re-added when it is missing and swapped back in place
                        // when present; only the re-add emits a new list.
                        if (index < 0) {
                            messagesItems.addMessage(oldModel)
                            _messages.emit(messagesItems.toList())
                        } else {
                            messagesItems[index] = oldModel
                        }
                    }
                }
                return
            }
        }

        is Success -> {
            _events.emit(EventMessageModel.SuccessSend)
            errorsMutex.withLock {
                errorItems.remove(request.mid)
                errorItems.toMap()
            }
            removePremiums()
            val response = attempt.value as SendChatResponse
            // Without a server time the local timestamp is kept and no list is emitted.
            val time = response.time ?: return
            val model = api
            if (model !is MessagingChatModel.Api) return
            messagesMutex.withLock {
                val index = messagesItems.indexOfFirst { it.uid == model.uid }
                // The update runs only for index > 0, so a message sitting at index 0 keeps its
                // local time.
                if (index > 0) {
                    (messagesItems[index] as? MessagingChatModel.Api)?.let {
                        messagesItems[index] = it.copy(
                            time = time,
                            formatTime = time.toFormatTime(),
                        )
                    }
                }
                _messages.emit(messagesItems.toList())
            }
            return
        }
    }
}
