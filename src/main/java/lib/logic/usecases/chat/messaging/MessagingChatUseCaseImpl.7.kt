package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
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
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

internal open class MessagingChatUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val chatRepository: ChatRepository
) : MessagingChatUseCase {

    /**
     * Replay of one gives late subscribers the latest list, and DROP_OLDEST keeps emit from
     * suspending when collectors lag.
     */
    private val _messages: MutableSharedFlow<List<MessagingChatModel>> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * With no replay or buffer, errors and events emitted while nobody collects are lost.
     */
    private val _errors: MutableSharedFlow<Error> = MutableSharedFlow()

    private val _events: MutableSharedFlow<EventsMessagingChatModels> = MutableSharedFlow()

    /**
     * Conflated, so send never suspends and only the newest captcha challenge waits for a
     * collector.
     */
    private val _captcha: Channel<CaptchaVerifyModel> = Channel(Channel.CONFLATED)

    /**
     * SupervisorJob keeps one failed send from cancelling the other coroutines launched in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private val errorsMutex = Mutex()
    /**
     * Insertion order is kept, and a repeated mid overwrites its earlier entry.
     */
    private val errorItems = linkedMapOf<String, Pair<SendChatRequest, MessagingChatModel>>()

    private var isPremiumItems = false

    private val messagesMutex = Mutex()

    private var messagesItems = arrayListOf<MessagingChatModel>()

    override var isMeetings: Boolean = false

    private suspend fun acceptMeeting(item: MessagingChatModel.Api): Data<SendChatResponse> {
        // Only meeting messages can be accepted; any other type returns an error without sending
        // anything.
        val meeting = item.type as? MessageTypeModel.Meeting
            ?: return Error(ErrorType.Common("Wrong state"))
        val md5 = getMd5()
        val meetingStatus = MeetingsStatus.Confirmed
        val request = SendChatRequest(
            companionLogin,
            "",
            md5,
            mapOf("meeting1" to "${meeting.id},${meetingStatus.number}")
        )
        val date = getEpochSecond()
        val sendItem = MessagingChatModel.Api(
            md5,
            MessageOwnerModel.Me,
            meeting.copy(
                status = meetingStatus,
                isConfirmed = true
            ),
            false,
            date,
            date.toFormatTime(),
            date.getRelativeTime()
        )

        // The item replaced by the sent one, restored if sending fails
        val oldItem = messagesMutex.withLock {
            // The send item's uid is the new md5, so this lookup normally misses and the item is
            // appended.
            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
            if (index < 0) {
                addMessage(messagesItems, sendItem)
                _messages.emit(messagesItems.toList())
                null
            } else {
                // The replaced item is kept so a plain send failure can put it back in the same
                // slot.
                val replacedItem = messagesItems[index]
                // An in-place replacement emits nothing here, so subscribers see the confirmed
                // meeting only after the next emit.
                messagesItems[index] = sendItem
                replacedItem
            }
        }

        _events.emit(EventMessageModel.StartSend)

        val response = chatRepository.sendMessage(request)
        when (response) {
            is Error -> {
                val error = response.type
                // Captcha and premium failures keep the request in errorItems under its mid and
                // leave the optimistic item in the list.
                if (error is ApiError.Captcha) {
                    errorsMutex.withLock { errorItems[request.mid] = Pair(request, sendItem) }
                    _captcha.send(
                        CaptchaVerifyModel(
                            error.picId,
                            error.picUrl,
                            error.message
                        )
                    )
                } else if (error is ApiError.PremiumRequired) {
                    // The request stays queued by mid, and a Premium item goes to the head of the
                    // list with isPremiumItems set.
                    errorsMutex.withLock { errorItems[request.mid] = Pair(request, sendItem) }
                    val item = MessagingChatModel.Premium(
                        getMd5(),
                        getEpochSecond(),
                        error.message
                    )
                    messagesMutex.withLock {
                        messagesItems.add(0, item)
                        isPremiumItems = true
                        _messages.emit(messagesItems.toList())
                    }
                } else {
                    _events.emit(EventMessageModel.FailSend)
                    _errors.emit(response)

                    // A null oldItem means the sent item was inserted as new, so on failure it is
                    // removed rather than swapped back.
                    if (oldItem == null) {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
                            if (index >= 0) {
                                messagesItems.removeAt(index)
                                // Drop the date separator left without messages of its day
                                val nextItem = messagesItems.getOrNull(index)
                                val prevItem = messagesItems.getOrNull(index - 1)
                                if (nextItem is MessagingChatModel.Date) {
                                    // The separator is dropped only when nothing precedes it or
                                    // the previous item falls on a different day than the sent
                                    // one.
                                    if (prevItem == null || prevItem.time.getBetweenDays(sendItem.time) > 0) {
                                        messagesItems.removeAt(index)
                                    }
                                }
                            }
                            _messages.emit(messagesItems.toList())
                        }
                    } else {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { it.uid == oldItem.uid }
                            if (index < 0) {
                                addMessage(messagesItems, oldItem)
                                _messages.emit(messagesItems.toList())
                            } else {
                                // Like the replacement before sending, this in-place restore emits
                                // nothing.
                                messagesItems[index] = oldItem
                            }
                        }
                    }
                }
            }

            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                // A success clears any retry pending under this mid and removes the premium
                // prompts.
                errorsMutex.withLock { errorItems.remove(request.mid) }
                removePremiums()

                // A server time, when returned, replaces the local epoch so ordering and the
                // displayed time follow the server.
                response.value.time?.let { time ->
                    if (sendItem is MessagingChatModel.Api) {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
                            // Index 0 is skipped, so a sent item at the head of the list keeps its
                            // local time and format.
                            if (index > 0) {
                                messagesItems[index] = (messagesItems[index] as? MessagingChatModel.Api)?.copy(
                                    time = time,
                                    formatTime = time.toFormatTime()
                                ) ?: messagesItems[index]
                            }
                            _messages.emit(messagesItems.toList())
                        }

                    }
                }

                messagesMutex.withLock {
                    val index = messagesItems.indexOfFirst { it.uid == item.uid }
                    // Index 0 is skipped here too, so a meeting at the head of the list is not
                    // marked confirmed by this step.
                    if (index > 0) {
                        (messagesItems[index] as? MessagingChatModel.Api)?.let { api ->
                            (api.type as? MessageTypeModel.Meeting)?.let { itemMeeting ->
                                messagesItems[index] = api.copy(type = itemMeeting.copy(isConfirmed = true))
                            }
                        }
                    }
                    _messages.emit(messagesItems.toList())
                }
            }
        }
        return response
    }

    override val models: Flow<List<MessagingChatModel>> = _messages

    override val errors: Flow<Error> = _errors

    override val events: Flow<EventsMessagingChatModels> = _events

    override val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

    override suspend fun start(companionLogin: String) = withContext(dispatcher) {
        loadStart(companionLogin)
    }

    override suspend fun previous() = withContext(dispatcher) {
        loadPrevious()
    }

    override fun send(message: String) {
        // Fire-and-forget: the outcome arrives only through models, events, errors and captcha.
        scope.launch { sendText(message) }
    }
}
