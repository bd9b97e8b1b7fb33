package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.toFormatTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.extensions.getMd5
import lib.repos.models.Data
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.request.meetings.SubscribeMeetingRequest
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

/**
 * Sends a meeting request as a chat message, updating the local message list before the send and
 * adjusting it from the server's outcome.
 */
internal class MessagingChatUseCaseImpl(
    private val chatRepository: ChatRepository,
    private val meetingsRepository: MeetingsRepository
) : MessagingChatUseCase {

    private var isPremiumItems = false

    /**
     * replay = 1 lets a new collector get the latest list at once; errors and events are not
     * replayed.
     */
    private val _messages = MutableSharedFlow<List<MessagingChatModel>>(replay = 1)
    private val _errors = MutableSharedFlow<lib.repos.models.Error>(replay = 0)
    private val _events = MutableSharedFlow<EventsMessagingChatModels>(replay = 0)
    /**
     * The buffered channel keeps captcha requests until a collector takes them, each going to only
     * one collector.
     */
    private val _captcha = Channel<CaptchaVerifyModel>(Channel.BUFFERED)

    private val errorsMutex = Mutex()
    private val errorItems =
        linkedMapOf<String, Pair<SendChatRequest, MessagingChatModel>>()

    private val messagesMutex = Mutex()
    private var messagesItems = arrayListOf<MessagingChatModel>()

    private val models: Flow<List<MessagingChatModel>> = _messages
    private val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

    private suspend fun requestMeeting(item: MessagingChatModel.Api): Data<SendChatResponse> {

        val type =
            item.type as? MessageTypeModel.Meeting
                ?: return lib.repos.models.Error(ErrorType.Common("Wrong state"))

        val meetingRequest =
            SubscribeMeetingRequest(type.id, getCompanionLogin())

        // A failed subscription stops here before anything is added to the list or sent to chat.
        val meetingResponse = meetingsRepository.subscribeMeeting(meetingRequest)

        if (meetingResponse is lib.repos.models.Error) {
            _errors.emit(meetingResponse)
            return meetingResponse
        }

        // The outgoing message always carries the Requested status, whatever status the item had
        // before.
        val oldStatus = MeetingsStatus.Requested

        val messageRequest =
            SendChatRequest(
                getCompanionLogin(),
                "",
                getMd5(),
                mapOf("meeting1" to "${type.id},${oldStatus.number}")
            )

        val time = getEpochSecond()

        val sendMessage =
            item.copy(
                author = MessageOwnerModel.Me,
                type = type.copy(
                    status = oldStatus,
                    isCreated = true
                ),
                rawTime = time,
                time = time.toFormatTime(),
                relativeTime = time.getRelativeTime(),
            )

        // Item that was replaced by the sent message, or null if the message was added
        val oldItem: MessagingChatModel? = messagesMutex.withLock {
            val index = messagesItems.indexOfFirst { s -> s.uid == sendMessage.uid }
            if (index < 0) {
                addMessage(messagesItems, sendMessage)
                // A copy is emitted so collectors never see later changes to messagesItems.
                _messages.emit(messagesItems.toList())
                null
            } else {
                // Replacing in place keeps the previous item, so a failed send can restore it, and
                // emits no new list.
                messagesItems[index].also { messagesItems[index] = sendMessage }
            }
        }

        _events.emit(EventMessageModel.StartSend)
        val response = chatRepository.sendMessage(messageRequest)

        when (response) {
            is lib.repos.models.Error -> when (val error = response.type) {

                is ApiError.Captcha -> {
                    // Captcha and premium failures keep the request and its message under the
                    // request's mid so the send can be retried later.
                    errorsMutex.withLock {
                        errorItems[messageRequest.mid] = Pair(messageRequest, sendMessage)
                        errorItems.toMap()
                    }
                    CaptchaVerifyModel(error.picId, error.picUrl, error.message).let { m ->
                        _captcha.send(m)
                    }

                    return response
                }

                is ApiError.PremiumRequired -> {

                    errorsMutex.withLock {
                        errorItems[messageRequest.mid] = Pair(messageRequest, sendMessage)
                        errorItems.toMap()
                    }

                    MessagingChatModel.Premium(
                        uid = getMd5(),
                        rawTime = getEpochSecond(),
                        message = error.message
                    ).let { premiumItem ->
                        messagesMutex.withLock {
                            isPremiumItems = true
                            // The premium notice goes to the front of the list, and isPremiumItems
                            // marks that there are such notices to remove after a later success.
                            messagesItems.add(0, premiumItem)
                            _messages.emit(messagesItems.toList())
                        }
                    }

                    return response
                }

                else -> {
                    // Other errors end the send: FailSend and the error are emitted before the
                    // list is rolled back.
                    _events.emit(EventMessageModel.FailSend)
                    _errors.emit(response)

                    // Undo the local change made before sending
                    if (oldItem == null) {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { s -> s.uid == sendMessage.uid }
                            if (index >= 0) {
                                messagesItems.removeAt(index)
                                val next = messagesItems.getOrNull(index)
                                val previous = messagesItems.getOrNull(index - 1)
                                // A date header left right after the removed message is dropped
                                // when nothing comes before it or the message before it lies on
                                // another day.
                                if (next is MessagingChatModel.Date &&
                                    (previous == null || previous.time.getBetweenDays(sendMessage.time) > 0L)
                                ) {
                                    messagesItems.removeAt(index)
                                }
                            }
                            _messages.emit(messagesItems.toList())
                        }
                    } else {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { s -> s.uid == oldItem.uid }
                            // If the old item is no longer in the list, it is put back through
                            // addMessage so ordering and date headers follow the same rules as a
                            // new message.
                            if (index < 0) {
                                addMessage(messagesItems, oldItem)
                                _messages.emit(messagesItems.toList())
                            } else {
                                // An in-place replacement emits no new list here, so collectors
                                // see the restored item only with the next emission.
                                messagesItems[index] = oldItem
                            }
                        }
                    }

                    return response
                }
            }

            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                // A successful send drops any saved retry for this mid and clears premium notices.
                errorsMutex.withLock {
                    errorItems.remove(messageRequest.mid)
                    errorItems.toMap()
                }
                removePremiums()
            }

            else -> return response
        }

        // A successful send takes the server's time; if the response carries none, the local time
        // from before the send stays.
        val rawTime = (response as? Success)?.value?.time ?: return response

        val newSendMessageItem: MessagingChatModel = sendMessage
        if (newSendMessageItem !is MessagingChatModel.Api) return response

        messagesMutex.withLock {
            // The first element is skipped because the check is index > 0, so a sent message at
            // index 0 keeps its local time.
            messagesItems.indexOfFirst { s -> s.uid == newSendMessageItem.uid }.takeIf Let@{ index ->
                return@Let index > 0
            }?.also { index ->
                messagesItems[index]
                    .takeIf { value -> value is MessagingChatModel.Api }
                    ?.let { oldItem -> oldItem as MessagingChatModel.Api }
                    ?.run {
                        copy(
                            rawTime = rawTime,
                            time = rawTime.toFormatTime()
                        )
                    }
                    ?.also { item ->
                        messagesItems[index] = item
                    }
            }

            _messages.emit(
                messagesItems.toList()
            )
        }

        return response
    }

}
