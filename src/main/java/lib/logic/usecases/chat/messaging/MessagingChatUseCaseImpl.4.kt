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
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.logic.usecases.chat.messaging.models.StatusMessageModel
import lib.repos.extensions.getMd5
import lib.repos.models.Data
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.response.meetings.Meeting
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

/**
 * Keeps the chat list, pending failed sends and meeting state in memory; the message list is
 * guarded by messagesMutex and the failed-send map by errorsMutex.
 */
class MessagingChatUseCaseImpl(
	private val chatRepository: ChatRepository,
	private val usersRepository: UsersRepository
) : MessagingChatUseCase {

	/**
	 * Rejected or confirmed meetings are recorded as completed; returns null when the id matches
	 * no subscribed or own meeting, subscribed meetings being checked first.
	 */
	private fun MessageTypeModel.Meeting.getType(): MessageTypeModel? {
		if (
			status == MeetingsStatus.Rejected ||
			status == MeetingsStatus.Confirmed
		) {
			completedMeetingsItems.add(this)
		}
		val data =
			subscribeMeetingsItems.firstOrNull { it.id == id }
		?: myMeetingsItems.firstOrNull { it.id == id }
		if (data != null) {
			return copy(
				isEnded = completedMeetingsItems.firstOrNull { it.id == id } != null,
				type = data.type,
				status = data.form.mapToMeetingsFormat()
			)
		}
		return null
	}

	private var isPremiumItems: Boolean = false

	private val messagesMutex = Mutex()
	private val errorsMutex = Mutex()
	private val _messages = MutableSharedFlow<List<MessagingChatModel>>()
	private val _captcha = Channel<CaptchaVerifyModel>()
	private val _errors = MutableSharedFlow<lib.repos.models.Error>()
	private val errorItems = LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>()
	private val _events = MutableSharedFlow<EventsMessagingChatModels>()
	var messagesItems = ArrayList<MessagingChatModel>()
	private val myMeetingsItems = ArrayList<Meeting>()
	val subscribeMeetingsItems = ArrayList<Meeting>()
	private val completedMeetingsItems = ArrayList<MessageTypeModel.Meeting>()
	override val models: Flow<List<MessagingChatModel>> = _messages
	override val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

	private suspend fun sendRequest(
		request: SendChatRequest,
		response: MessagingChatModel
	): Data<SendChatResponse> {
		// A resend reuses the uid, so an existing entry is replaced in place and the previous
		// version is kept as real for restoring on failure; a new uid is added and published.
		val real = messagesMutex.withLock {
			val index = messagesItems.indexOfFirst {
				it.uid == response.uid
			}
			return@withLock if (index >= 0) {
				val item = messagesItems[index]
				messagesItems[index] = response
				item
			} else {
				messagesItems.addMessage(response)
				_messages.emit(messagesItems.toList())
				null
			}
		}
		_events.emit(EventMessageModel.StartSend)
		val data = chatRepository.sendMessage(request)
		when (data) {
			is lib.repos.models.Error -> {
				when (val error = data.type) {
					is ApiError.Captcha -> {
						errorsMutex.withLock {
							// Keyed by mid, so a repeated captcha or premium failure for one
							// message overwrites its pending entry instead of duplicating it.
							errorItems.apply { this[request.mid] = request to response }.toMap()
						}
						_captcha.send(
							CaptchaVerifyModel(error.picId, error.picUrl, error.message)
						)
					}
					is ApiError.PremiumRequired -> {
						errorsMutex.withLock {
							errorItems.apply { this[request.mid] = request to response }.toMap()
						}
						// Premium notices go at index 0 and set isPremiumItems; a later successful
						// send clears them through removePremiums.
						val item = MessagingChatModel.Premium(
							uid = getMd5(),
							time = getEpochSecond(),
							date = error.message
						)
						messagesMutex.withLock {
							isPremiumItems = true
							messagesItems.add(0, item)
							_messages.emit(messagesItems.toList())
						}
					}
					else -> {
						_events.emit(EventMessageModel.FailSend)
						_errors.emit(data)
						// A first-time send that failed is removed entirely, together with its
						// date separator when nothing else from that day remains.
						if (real == null) {
							messagesMutex.withLock {
								val index = messagesItems.indexOfFirst {
									it.uid == response.uid
								}
								if (index >= 0) {
									messagesItems.removeAt(index)
									val next = messagesItems.getOrNull(index)
									val previous = messagesItems.getOrNull(index - 1)
									// Also drop the date separator that followed the removed message
									if (next is MessagingChatModel.Date
										&& (
											previous == null ||
											previous.time.getBetweenDays(
												other = response.time
											) > 0
										)
									) {
										// After the first removal the separator has shifted into
										// the same index, so the same index is removed again.
										messagesItems.removeAt(index)
									}
								}
								_messages.emit(messagesItems.toList())
							}
						} else {
							// A failed resend restores the version saved before the replacement
							// rather than dropping the message.
							messagesMutex.withLock {
								val index = messagesItems.indexOfFirst {
									it.uid == real.uid
								}
								if (index >= 0) {
									messagesItems[index] = real
								} else {
									messagesItems.addMessage(real)
									_messages.emit(messagesItems.toList())
								}
							}
						}
					}
				}
			}
			is Success -> {
				_events.emit(EventMessageModel.SuccessSend)
				errorsMutex.withLock {
					// A successful send clears any pending failure for this mid so it is not
					// retried.
					errorItems.apply { remove(request.mid) }.toMap()
				}
				removePremiums()
				val time = data.value.time
				// Only Api messages take the server time; the list is republished even when the
				// uid is no longer present.
				if (time != null && response is MessagingChatModel.Api) {
					messagesMutex.withLock {
						val index = messagesItems.indexOfFirst {
							it.uid == response.uid
						}
						if (index >= 0) {
							val item = messagesItems[index]
							val api = item as? MessagingChatModel.Api
							if (api != null) {
								messagesItems[index] = api.copy(
									time = time,
									date = time.toFormatTime()
								)
							}
						}
						_messages.emit(messagesItems.toList())
					}
				}
			}
		}
		return data
	}

	/**
	 * A failed profile lookup emits nothing; a null lastvisit is treated as online.
	 */
	private suspend fun getUserStatus() {
		val data = usersRepository.getUserProfile(login = getCompanionLogin())
		val status = when (data) {
			is lib.repos.models.Error -> return
			is Success ->
				if (data.value.lastvisit == null) {
					StatusMessageModel.Online
				} else {
					StatusMessageModel.Offline
				}
		}
		_events.emit(status)
	}

}
