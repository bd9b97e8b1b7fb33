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
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

internal class MessagingChatUseCaseImpl(
    private val chatRepository: ChatRepository
) : MessagingChatUseCase {

    private lateinit var messagesItems: ArrayList<MessagingChatModel>
    private val messagesMutex = Mutex()
    private val _messages = MutableSharedFlow<List<MessagingChatModel>>()

    private val errorItems = LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>()
    private val errorsMutex = Mutex()
    private val _errors = MutableSharedFlow<Error>()

    private val _events = MutableSharedFlow<EventsMessagingChatModels>()

    private var isPremiumItems = false
    private val _captcha = Channel<CaptchaVerifyModel>()

    override val models: Flow<List<MessagingChatModel>> = _messages
    override val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

    // Shows the geolocation message right away, sends it, then applies the server time
    // on success or restores the previous list state on failure.
    private suspend fun sendGeo(latitude: Double, longitude: Double): Data<SendChatResponse> {
        val request = SendChatRequest(
            getCompanionLogin(),
            "",
            getMd5(),
            mapOf("geocoord1" to "${longitude},${latitude}")
        )

        val now = getEpochSecond()
        val api = MessagingChatModel.Api(
            uid = request.mid,
            owner = MessageOwnerModel.Me,
            type = MessageTypeModel.Geo(
                longitude = longitude,
                latitude = latitude
            ),
            isRead = false,
            time = now,
            dateTime = now.toFormatTime(),
            relativeTime = now.getRelativeTime()
        )

        // Holds the entry that had this uid before the optimistic insert, so a plain failure can
        // put it back instead of just removing the new message.
        var isBefore: MessagingChatModel? = null
        messagesMutex.withLock {
            // The request id is used as the message uid, so a resend with the same mid replaces
            // the earlier entry in place rather than adding a duplicate.
            when (val index = messagesItems.indexOfFirst { it.uid == api.uid }) {
                -1 -> {
                    messagesItems.addMessage(api)
                    _messages.emit(messagesItems.toList())
                }
                else -> {
                    isBefore = messagesItems[index]
                    // An in-place replacement is not emitted here; observers see it only after the
                    // send result is applied.
                    messagesItems[index] = api
                }
            }
        }
        _events.emit(EventMessageModel.StartSend)

        return when (val send = chatRepository.sendMessage(request)) {
            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                // A successful send clears any pending captcha or premium retry stored under this
                // request id.
                errorsMutex.withLock { errorItems.remove(request.mid); errorItems.toMap() }
                removePremiums()

                // Without a server time the optimistic local time stays and the list is not
                // re-emitted.
                val time = send.value.time ?: return send
                api.run {
                    messagesMutex.withLock {
                        // The message may have been removed while the request was in flight; then
                        // the list is emitted unchanged.
                        when (val index = messagesItems.indexOfFirst { it.uid == uid }) {
                            -1 -> Unit
                            else -> {
                                val model = when (val item = messagesItems[index]) {
                                    is MessagingChatModel.Api -> item.copy(
                                        isRead = false,
                                        time = time,
                                        dateTime = time.toFormatTime()
                                    )
                                    else -> item
                                }
                                messagesItems[index] = model
                            }
                        }

                        _messages.emit(messagesItems.toList())
                    }
                }

                send
            }

            is Error -> {
                when (val type = send.type) {
                    is ApiError.Captcha -> {
                        errorsMutex.withLock {
                            // The request and its model are kept so the send can be repeated after
                            // the captcha is solved; the optimistic message stays in the list.
                            errorItems[request.mid] = request to api
                            errorItems.toMap()
                        }

                        val model = CaptchaVerifyModel(
                            picId = type.picId,
                            picUrl = type.picUrl,
                            message = type.message
                        )
                        // The channel is unbuffered, so this suspends until a collector of captcha
                        // receives the model.
                        _captcha.send(model)
                        send
                    }

                    is ApiError.PremiumRequired -> {
                        errorsMutex.withLock {
                            // As with captcha, the message stays visible and the request is kept
                            // for a later retry.
                            errorItems[request.mid] = request to api
                            errorItems.toMap()
                        }

                        val item = MessagingChatModel.Premium(
                            uid = getMd5(),
                            time = getEpochSecond(),
                            text = type.message
                        )
                        messagesMutex.withLock {
                            isPremiumItems = true
                            // The premium notice gets a fresh uid and goes at index 0, and the
                            // flag marks that the list now holds premium items to be removed on
                            // the next success.
                            messagesItems.add(0, item)
                            _messages.emit(messagesItems.toList())
                        }
                        send
                    }

                    else -> {
                        _events.emit(EventMessageModel.FailSend)
                        _errors.emit(send)

                        // Null means the message was newly inserted, so failure removes it;
                        // otherwise the earlier entry is restored.
                        when (isBefore) {
                            null -> messagesMutex.withLock {
                                when (val index = messagesItems.indexOfFirst { it.uid == api.uid }) {
                                    -1 -> Unit
                                    else -> {
                                        messagesItems.removeAt(index)
                                        val after = messagesItems.getOrNull(index)
                                        val before = messagesItems.getOrNull(index - 1)
                                        // Removing the message can leave a date separator with
                                        // nothing under it; the separator is dropped when the
                                        // entry before it is missing or falls on a different day
                                        // than the removed message.
                                        when (after is MessagingChatModel.Date && (before == null || before.time.getBetweenDays(api.time) > 0)) {
                                            // After the first removeAt, the separator has shifted
                                            // to the same index, so the index is reused.
                                            true -> messagesItems.removeAt(index)
                                            else -> Unit
                                        }
                                    }
                                }
                                _messages.emit(messagesItems.toList())
                            }

                            else -> {
                                messagesMutex.withLock {
                                    // The restored entry is found by its own uid, which equals the
                                    // new message uid since it was located by that uid earlier.
                                    when (val index = messagesItems.indexOfFirst { it.uid == isBefore!!.uid }) {
                                        -1 -> {
                                            // If the entry was removed meanwhile, it is added back
                                            // through addMessage so the list keeps its normal
                                            // insertion rules.
                                            messagesItems.addMessage(isBefore!!)
                                            _messages.emit(messagesItems.toList())
                                        }
                                        else -> messagesItems[index] = isBefore!!
                                    }
                                }
                            }
                        }
                        send
                    }
                }
            }
        }
    }
}
