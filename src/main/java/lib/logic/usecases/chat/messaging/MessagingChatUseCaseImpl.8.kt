package lib.logic.usecases.chat.messaging

import android.app.Application
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.getPhotoRequest
import lib.logic.extensions.photoScreenSize
import lib.logic.extensions.toFormatTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.extensions.getMd5
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest

internal class MessagingChatUseCaseImpl : MessagingChatUseCase {
    private val app: Application
    private val scope: CoroutineScope

    private val chatRepository: ChatRepository

    private val models: Flow<List<MessagingChatModel>>
    private val _messages: MutableSharedFlow<List<MessagingChatModel>>
    private val _events: MutableSharedFlow<EventsMessagingChatModels>
    private val _errors: MutableSharedFlow<lib.repos.models.Error>
    private val _captcha: Channel<CaptchaVerifyModel>

    private var messagesItems: ArrayList<MessagingChatModel>
    private val messagesMutex: Mutex

    private val captcha: Flow<CaptchaVerifyModel>

    private val errorItems: LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>
    private val errorsMutex: Mutex

    private var isPremiumItems: Boolean = false

    override fun send(uri: Uri) {
        scope.launch {
            val mid = getMd5()
            var request = SendChatRequest(
                login = getCompanionLogin(),
                msg = "",
                mid = mid
            )
            val time = getEpochSecond()
            var item = MessagingChatModel.Api(
                uid = mid,
                owner = MessageOwnerModel.Me,
                image = MessageTypeModel.Image(
                    url = uri.toString(),
                    isOriginal = false
                ),
                sent = false,
                time = time,
                formatTime = time.toFormatTime(),
                relativeTime = time.getRelativeTime()
            )
            messagesMutex.withLock {
                addMessage(
                    list = messagesItems,
                    model = item
                )
                _messages.emit(
                    value = messagesItems.toList()
                )
            }
            val photoRequest = app.getPhotoRequest(
                uri = uri
            )
            when(photoRequest) {
                is Success -> {
                    val photo = chatRepository.addPhoto(
                        request = photoRequest.value
                    )
                    when(photo) {
                        is Success -> {
                            // A successful upload without an id, url or screen-size url ends the
                            // coroutine here, leaving the placeholder item in the list with its
                            // local uri and sent = false; no event or error is emitted.
                            val id = photo.value.id ?: return@launch
                            val url = photo.value.url ?: return@launch
                            val size = url.photoScreenSize() ?: return@launch
                            request = request.copy(
                                photos = mapOf(
                                    "image1" to id.toString()
                                )
                            )
                            item = item.copy(
                                image = MessageTypeModel.Image(
                                    url = size,
                                    isOriginal = true
                                )
                            )
                            // Item that was in the list before the update, or null if it had to be added
                            val previousItem = messagesMutex.withLock {
                                // The placeholder added at the start may be gone by now, because
                                // another coroutine can change the list between the two locks, so
                                // it is looked up again by uid and re-added if missing.
                                val index = messagesItems
                                    .indexOfFirst { it.uid == item.uid }
                                if (index < 0) {
                                    addMessage(
                                        list = messagesItems,
                                        model = item
                                    )
                                    _messages.emit(
                                        value = messagesItems.toList()
                                    )
                                    null
                                } else {
                                    val previous = messagesItems[index]
                                    // The in-place replacement emits nothing by itself; the new
                                    // server image reaches observers with the next emission of the
                                    // list.
                                    messagesItems[index] = item
                                    previous
                                }
                            }
                            // StartSend is emitted only after the photo upload has succeeded, so a
                            // failed upload produces an error but no send events.
                            _events.emit(EventMessageModel.StartSend)
                            val send = chatRepository.sendMessage(
                                request = request
                            )
                            when(send) {
                                is Success -> {
                                    _events.emit(EventMessageModel.SuccessSend)
                                    errorsMutex.withLock {
                                        // A successful send clears any captcha or premium entry
                                        // kept for this mid, so a retried message is not stored as
                                        // pending again.
                                        errorItems.remove(request.mid)
                                        errorItems.toMap()
                                    }
                                    removePremiums()
                                    // Without a server time the local epoch time stays on the item
                                    // and no new list is emitted.
                                    val itemTime = send.value.time ?: return@launch
                                    messagesMutex.withLock {
                                        val itemIndex = messagesItems
                                            .indexOfFirst { it.uid == item.uid }
                                        if (itemIndex >= 0) {
                                            val itemItem = messagesItems[itemIndex]
                                            if (itemItem is MessagingChatModel.Api)
                                                // Only time and formatTime are rewritten;
                                                // relativeTime keeps the value computed from the
                                                // local time at creation.
                                                messagesItems[itemIndex] = itemItem.copy(
                                                    time = itemTime,
                                                    formatTime = itemTime.toFormatTime()
                                                )

                                        }
                                        // The list is emitted even when the item is no longer
                                        // present, so observers still get the current state after
                                        // the send.
                                        _messages.emit(
                                            value = messagesItems.toList()
                                        )
                                    }
                                }
                                is Error -> {
                                    // Captcha and premium errors keep the item in the list and
                                    // store the request and item under mid in errorItems; every
                                    // other error removes or restores the item.
                                    when(val type = send.type) {
                                        is ApiError.Captcha -> {
                                            errorsMutex.withLock {
                                                // The stored item is the one holding the uploaded
                                                // server image, and the request already carries the
                                                // photo id, so the entry can be resent without
                                                // uploading again.
                                                errorItems[request.mid] = Pair(
                                                    first = request,
                                                    second = item
                                                )
                                                errorItems.toMap()
                                            }
                                            _captcha.send(
                                                element = CaptchaVerifyModel(
                                                    picId = type.picId,
                                                    picUrl = type.picUrl,
                                                    message = type.message
                                                )
                                            )
                                        }
                                        is ApiError.PremiumRequired -> {
                                            errorsMutex.withLock {
                                                errorItems[request.mid] = Pair(
                                                    first = request,
                                                    second = item
                                                )
                                                errorItems.toMap()
                                            }
                                            // The premium item gets its own fresh uid, separate
                                            // from the mid of the message that failed.
                                            val premium = MessagingChatModel.Premium(
                                                uid = getMd5(),
                                                time = getEpochSecond(),
                                                message = type.message
                                            )
                                            messagesMutex.withLock {
                                                // The flag is set under messagesMutex together with
                                                // the insertion, so it always agrees with the
                                                // Premium item in the list.
                                                isPremiumItems = true
                                                // Index 0 is used directly instead of addMessage, so
                                                // the premium item is placed at the front of the
                                                // list with no date handling.
                                                messagesItems.add(
                                                    0,
                                                    premium
                                                )
                                                _messages.emit(
                                                    value = messagesItems.toList()
                                                )
                                            }

                                        }
                                        else -> {
                                            // FailSend is emitted before the list is changed, so
                                            // observers see the failure first and the updated list
                                            // afterwards.
                                            _events.emit(EventMessageModel.FailSend)
                                            _errors.emit(send)
                                            if (previousItem == null) {
                                                // Drop the unsent item and the date header left without messages
                                                messagesMutex.withLock {
                                                    val itemIndex = messagesItems
                                                        .indexOfFirst { it.uid == item.uid }
                                                    if (itemIndex >= 0) {
                                                        messagesItems.removeAt(itemIndex)
                                                        // After removeAt, the element now at itemIndex is
                                                        // the one that followed the removed item, and the
                                                        // element at itemIndex - 1 is the one that preceded
                                                        // it.
                                                        val nextItem = messagesItems.getOrNull(itemIndex)
                                                        val prevItem = messagesItems.getOrNull(itemIndex - 1)
                                                        // The following Date header is dropped when nothing
                                                        // precedes it, or when the preceding element lies on
                                                        // a different day, since it would then head no
                                                        // messages. For example, a header directly after the
                                                        // removed item with prevItem null is removed.
                                                        if (nextItem is MessagingChatModel.Date &&
                                                            (prevItem == null || prevItem.time.getBetweenDays(item.time) > 0L)
                                                        ) {
                                                            messagesItems.removeAt(itemIndex)
                                                        }
                                                    }
                                                    _messages.emit(
                                                        value = messagesItems.toList()
                                                    )
                                                }
                                            } else {
                                                // Restore the item that was shown before the upload
                                                messagesMutex.withLock {
                                                    // The lookup uses previousItem.uid, which matches
                                                    // item.uid, because item was made from it by copy
                                                    // and uid is unchanged.
                                                    val itemIndex = messagesItems
                                                        .indexOfFirst { it.uid == previousItem.uid }
                                                    if (itemIndex < 0) {
                                                        addMessage(
                                                            list = messagesItems,
                                                            model = previousItem
                                                        )
                                                        // Only the re-add branch emits; an in-place restore
                                                        // leaves observers holding the list with the upload
                                                        // image until the next emission.
                                                        _messages.emit(
                                                            value = messagesItems.toList()
                                                        )
                                                    } else {
                                                        messagesItems[itemIndex] = previousItem
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        is Error -> _errors.emit(photo)

                    }
                }
                is Error -> _errors.emit(photoRequest)
            }

        }
    }

    override fun send(latitude: Double, longitude: Double) {
        scope.launch {
            sendGeo(
                latitude = latitude,
                longitude = longitude
            )
        }
    }

}
