/*
 * Keeps the message list of one chat with a companion and sends text, photo, location and meeting
 * messages into it. Every change to messagesItems happens under messagesMutex, with the newest
 * entry at index 0 and Date header entries added by addMessage when the day changes; a copy of the
 * list then goes out through models. Each send follows one sequence: show or replace the item,
 * emit StartSend, call chatRepository.sendMessage, then settle by outcome. On success it stamps
 * the server time and clears pending state; on a captcha or premium error it parks the request in
 * errorItems for retry; on any other error it rolls the list back. Loading, long-poll handling,
 * meeting lookups and read marking are handed to helper objects that receive this instance, and
 * companionLogin has to be assigned before any send reads it.
 */
package lib.logic.usecases.chat.messaging

import android.app.Application
import android.net.Uri
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lib.logic.extensions.getBetweenDays
import lib.logic.extensions.getEpochSecond
import lib.logic.extensions.getPhotoRequest
import lib.logic.extensions.photoScreenSize
import lib.logic.extensions.toFormatTime
import lib.logic.managers.converters.RelativeTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventMessageModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.logic.usecases.chat.messaging.models.StatusMessageModel
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.repos.extensions.getMd5
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.request.meetings.StatusMeetingRequest
import lib.repos.services.api.models.request.meetings.SubscribeMeetingRequest
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.meetings.Meeting
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse

/**
 * Owns the state of one chat: the displayed list, the requests parked after captcha or premium
 * errors, and the meeting lists used to complete meeting messages. The list and the parked map
 * each have their own Mutex. Work started from the non-suspending entry points runs in scope, a
 * CoroutineScope on the injected dispatcher.
 */
@Suppress("OPT_IN_USAGE")
class MessagingChatUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    private val usersRepository: UsersRepository,
    internal val chatRepository: ChatRepository,
    internal val meetingsRepository: MeetingsRepository,
    internal val longPollUseCase: LongPollUseCase
) : MessagingChatUseCase {

    /**
     * Query keys placed in SendChatRequest.queries to mark the payload kind. KEY_GEO carries
     * "longitude,latitude", KEY_IMAGE carries the uploaded photo id, and KEY_MEETING carries
     * "meetingId,statusNumber".
     */
    companion object {
        private const val KEY_GEO = "geocoord1"
        private const val KEY_IMAGE = "image1"
        private const val KEY_MEETING = "meeting1"
    }

    internal var hasMore = false

    /**
     * When false, setMeetingsData returns Success at once and loads none of the meeting lists.
     */
    override var isMeetings = false
    /**
     * Set whenever a Premium notice is inserted at the head of the list. removePremiums reads it
     * to skip the scan when no notice exists, and clears it after removing them.
     */
    internal var isPremiumItems = false
    /**
     * Shared by meetingRequest and meetingAccept. While this job is active, a new call to either
     * one is dropped, so only one meeting action runs at a time.
     */
    private var meetingJob: Job? = null

    /**
     * setRead cancels this job before starting a new one, so only the most recent read request
     * keeps running.
     */
    private var readJob: Job? = null

    /**
     * A replay of 1 hands the latest list snapshot to each new collector. With an extra buffer of
     * Int.MAX_VALUE, emit does not wait for slow collectors.
     */
    internal val _messages =
        MutableSharedFlow<List<MessagingChatModel>>(1, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    /**
     * No replay: an error emitted while nobody collects is lost.
     */
    internal val _errors =
        MutableSharedFlow<Error>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    /**
     * Also has no replay, so StartSend, SuccessSend, FailSend and status events emitted with no
     * active collector are dropped.
     */
    internal val _events =
        MutableSharedFlow<EventsMessagingChatModels>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    /**
     * CONFLATED keeps only the newest unread challenge. Through receiveAsFlow, each challenge
     * reaches a single collector.
     */
    internal val _captcha =
        Channel<CaptchaVerifyModel>(Channel.CONFLATED)

    private val scope = CoroutineScope(dispatcher)

    /**
     * Guards errorItems. No method here holds it together with messagesMutex; each is taken and
     * released on its own.
     */
    internal val errorsMutex = Mutex(false)
    /**
     * Parked sends keyed by request mid, each mapped to the request and the model to show again.
     * Filled on captcha or premium errors, cleared on a successful send, and resent in insertion
     * order by retry.
     */
    internal val errorItems = linkedMapOf<String, Pair<SendChatRequest, MessagingChatModel>>()

    /**
     * Guards messagesItems. The kotlinx Mutex is not reentrant, so code running inside withLock on
     * it must not call syncMessages, addPremium, removeMessage or any other helper that locks it
     * again, or it suspends forever.
     */
    internal val messagesMutex = Mutex(false)
    /**
     * Newest entry at index 0. Holds Api messages, Date headers and Premium notices. Every emit
     * sends a toList copy, so collectors never see later in-place changes.
     */
    internal var messagesItems = ArrayList<MessagingChatModel>()

    /**
     * Own meetings and subscribed meetings, both refreshed by setMeetingsData. getType looks a
     * meeting id up in subscribeMeetingsItems first and here second.
     */
    private val myMeetingsItems = arrayListOf<Meeting>()
    internal val subscribeMeetingsItems = arrayListOf<Meeting>()
    /**
     * Meeting message types seen by getType with status Rejected or Confirmed. Entries are only
     * ever added. An id present here makes completed meeting types of that id carry isProcessed =
     * true.
     */
    private val completedMeetingsItems = arrayListOf<MessageTypeModel.Meeting>()

    /**
     * Delegates.notNull throws IllegalStateException if the property is read before assignment.
     * Every send builds its request from companionLogin, and setMeetingsData reads both
     * companionLogin and companionName.
     */
    internal var companionLogin by Delegates.notNull<String>()
    /**
     * Writable only inside this class; getUserData assigns it only when the profile loads
     * successfully.
     */
    internal var companionName by Delegates.notNull<String>()
        private set
    private var companionAge by Delegates.notNull<Int>()

    /**
     * The companion's meetings after filterMeeting has dropped entries. setMeetingsData turns each
     * one into a chat model carrying its fetched status.
     */
    private val companionMeetingsItems = arrayListOf<Meeting>()

    /**
     * Public read-only views. models replays the latest list, errors and events reach only active
     * collectors, and captcha is drained from the conflated channel.
     */
    override val models: Flow<List<MessagingChatModel>> = _messages.asSharedFlow()
    override val errors: Flow<Error> = _errors.asSharedFlow()
    override val events: Flow<EventsMessagingChatModels> = _events.asSharedFlow()
    override val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

    /**
     * Runs action on the list and emits the resulting snapshot under one lock, so no other change
     * can slip in between them. action runs with the lock held and must not try to take
     * messagesMutex again.
     */
    private suspend inline fun syncMessages(action: (MutableList<MessagingChatModel>) -> Unit) {
        messagesMutex.withLock {
            action(messagesItems)
            _messages.emit(messagesItems.toList())
        }
    }

    // Refreshes the relative labels of the newest date headers, stopping at the first one
    // that is older than yesterday.
    private fun setNamedDated(list: MutableList<MessagingChatModel>) {
        if (list.lastIndex >= 0) {
            for (i in 0..list.lastIndex) {
                val item = list[i]
                if (item is MessagingChatModel.Date) {
                    // Only labels that depend on the current day are recomputed from the stored
                    // date. A header created as Today therefore reads Yesterday once the day has
                    // passed.
                    if (item.relative is RelativeTime.Today
                        || item.relative is RelativeTime.Yesterday
                        || item.relative is RelativeTime.BeforeYesterday
                    ) list[i] = item.copy(relative = item.date.getRelativeTime())

                    // This check uses the label read before the copy. The walk stops at the first
                    // header whose stored label was BeforeYesterday or DateTime, and older headers
                    // are left unchanged.
                    if (item.relative is RelativeTime.BeforeYesterday
                        || item.relative is RelativeTime.DateTime
                    ) break
                }
            }
        }
    }

    /**
     * Inserts item at the head. First, when the list is empty or getBetweenDays reports a positive
     * gap between the current head and item, it puts a Date header at index 0, which lands right
     * after item once item is inserted. Example: [m1 (yesterday)] plus m2 (today) becomes [m2,
     * Date(today), m1]; an empty list becomes [m2, Date]. Callers passing messagesItems must hold
     * messagesMutex.
     */
    internal fun addMessage(list: MutableList<MessagingChatModel>, item: MessagingChatModel) {
        // On an empty list the item stands in for the head. The header then takes the item's own
        // time, and its uid comes from item.uid concatenated with itself.
        val first = list.firstOrNull() ?: item
        if (list.isEmpty() || first.time.getBetweenDays(item.time) > 0) {
            addDate(list, first, item, 0)
            // Refreshing right after the new header keeps older Today or Yesterday headers correct
            // when a new day starts.
            setNamedDated(list)
        }
        // The header, if one was added, moves to index 1 with this insert.
        list.add(0, item)
    }

    /**
     * Locking wrapper around addMessage that also emits the new snapshot.
     */
    private suspend fun addMessage(item: MessagingChatModel) {
        syncMessages { messages ->
            addMessage(messages, item)
        }
    }

    /**
     * Premium notices go straight to index 0 without any Date header check.
     */
    private suspend fun addPremium(item: MessagingChatModel.Premium) {
        messagesMutex.withLock {
            messagesItems.add(0, item)
            isPremiumItems = true
            _messages.emit(messagesItems.toList())
        }
    }

    /**
     * Removes the entry with item's uid, along with a Date header that would be left with no
     * message of its day above it. The snapshot is emitted even when the uid is not found.
     */
    private suspend fun removeMessage(item: MessagingChatModel) {
        messagesMutex.withLock {
            val idx = messagesItems.indexOfFirst { model -> model.uid == item.uid }
            if (idx >= 0) {
                messagesItems.removeAt(idx)

                // After removeAt, idx points at the entry that was older than the removed one, and
                // idx - 1 points at the newer one.
                val next = messagesItems.getOrNull(idx)
                val prev = messagesItems.getOrNull(idx - 1)
                // Example: removing m3 from [m3 (today), Date, m2] leaves next = Date and prev =
                // null, so the header goes too and [m2] remains. Removing m3 from [m4 (today), m3
                // (today), Date, m2] finds prev m4 with a zero gap, so the header stays.
                if (next is MessagingChatModel.Date && (prev == null || prev.time.getBetweenDays(item.time) > 0)) {
                    messagesItems.removeAt(idx)
                }
            }
            _messages.emit(messagesItems.toList())
        }
    }

    /**
     * Drops every Premium notice and clears the flag. The snapshot is emitted even when there was
     * nothing to remove. Every successful send in this class calls it.
     */
    internal suspend fun removePremiums() {
        messagesMutex.withLock {
            if (isPremiumItems) {
                messagesItems.removeIf { model -> model is MessagingChatModel.Premium }
                isPremiumItems = false
            }
            _messages.emit(messagesItems.toList())
        }
    }

    // Returns the replaced item, or null when the item was added as a new one.
    private suspend fun replaceOrAddMessage(item: MessagingChatModel): MessagingChatModel? {
        // Set inside the lock and returned after it is released. A non-null value means an entry
        // with the same uid existed and was overwritten.
        var replace: MessagingChatModel? = null

        messagesMutex.withLock {
            val contains = messagesItems.indexOfFirst { model -> model.uid == item.uid }
            if (contains >= 0) {
                replace = messagesItems[contains]
                messagesItems[contains] = item
            } else {
                // A new uid goes through addMessage, which may also insert a Date header.
                addMessage(messagesItems, item)
                _messages.emit(messagesItems.toList())
            }
        }

        return replace
    }

    /**
     * Finds the entry by uid and, if it is of type T, swaps in the result of action. An entry of
     * another type or a missing uid leaves the list as it is, but a snapshot is still emitted.
     * Because T is reified, the as? check tests the actual class at runtime.
     */
    private suspend inline fun <reified T : MessagingChatModel> updateMessage(
        message: T, action: T.() -> T
    ) {
        messagesMutex.withLock {
            val idx = messagesItems.indexOfFirst { model -> model.uid == message.uid }
            if (idx >= 0) {
                val item = messagesItems[idx] as? T
                if (item != null) {
                    val update = item.action()
                    messagesItems[idx] = update
                }
            }
            _messages.emit(messagesItems.toList())
        }
    }

    /**
     * Builds a Date header whose time is the later of the two items' times and whose uid is getMd5
     * of the concatenated uids. Example: item1 at time 100 with uid "a" and item2 at time 250 with
     * uid "b" give a header at 250 with uid "ab".getMd5(). It is inserted at index when one is
     * given, otherwise appended.
     */
    internal fun addDate(
        list: MutableList<MessagingChatModel>,
        item1: MessagingChatModel,
        item2: MessagingChatModel? = null,
        index: Int? = null
    ) {
        var max = item1.time
        item2?.let { max = item1.time.coerceAtLeast(it.time) }

        val uid = if (item2 != null) item1.uid + item2.uid else item1.uid
        val dateModel =
            MessagingChatModel.Date(uid.getMd5(), max, max.getRelativeTime())
        if (index != null) list.add(index, dateModel) else list.add(dateModel)
    }

    /**
     * Adds a header between the two items only when getBetweenDays reports a positive gap, and
     * returns whether it did, so a caller filling a list knows an extra entry was added.
     */
    internal fun isDateAdded(
        list: MutableList<MessagingChatModel>,
        item1: MessagingChatModel,
        item2: MessagingChatModel,
        index: Int? = null
    ): Boolean {
        val isAddDate = item1.time.getBetweenDays(item2.time) > 0
        if (isAddDate) addDate(list, item1, item2, index)
        return isAddDate
    }

    /**
     * Applies action to errorItems under errorsMutex and returns an immutable copy. With the
     * default empty action, it only takes a snapshot.
     */
    private suspend inline fun syncErrors(action: LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>.() -> Unit = {}) =
        errorsMutex.withLock {
            errorItems.action()
            errorItems.toMap()
        }

    /**
     * Parks the pair under request.mid. A second call with the same mid overwrites the first pair
     * instead of adding another.
     */
    private suspend fun addError(
        request: SendChatRequest,
        response: MessagingChatModel
    ) {
        syncErrors {
            val mid = request.mid
            this[mid] = request to response
        }
    }

    /**
     * Removing a mid that is not parked leaves the map unchanged.
     */
    private suspend fun removeError(request: SendChatRequest) {
        syncErrors {
            val mid = request.mid
            remove(mid)
        }
    }

    /**
     * coroutineScope makes this suspend until HandleLongPollBlock and every coroutine it starts in
     * the passed scope have finished. A failure in any of them propagates to the caller.
     */
    internal suspend fun handleLongPoll(item: Data<TypeLongPoll>): Unit = coroutineScope {
        HandleLongPollBlock(item, this@MessagingChatUseCaseImpl).invoke(this)
    }

    /**
     * Both fields are set only on Success. error() throws IllegalStateException when the profile
     * lacks a name or an age, and any other result leaves the fields as they were.
     */
    internal suspend fun getUserData(login: String) {
        val data = usersRepository.getUserProfile(login = login)
        if (data !is Error && data is Success) {
            companionName = data.value.name ?: error("User name must be set")
            companionAge = data.value.age ?: error("User age must be set")
        }
    }

    /**
     * Loads three meeting lists in parallel, then appends chat models for the companion's meetings
     * that are still pending. Results are checked in a fixed order: own, subscribed, companion. An
     * Empty result is skipped, the first Error is emitted on errors and returned, and a Success
     * replaces the matching list.
     */
    internal suspend fun setMeetingsData(): Data<Unit> = coroutineScope {
        if (isMeetings.not()) return@coroutineScope Success(Unit)

        // All three calls start before the first await, so their waiting time overlaps.
        val myMeetingsDeffer = async { myMeetingsDeffer() }

        val subscribeMeetingsDeffer = async { subscribeMeetingsDeffer() }

        val companionMeetingsDeffer = async { companionMeetingsDeffer() }

        // takeIf turns Empty into null, so the let body is skipped and the list keeps its previous
        // contents.
        myMeetingsDeffer.await().takeIf { data -> data !is Empty }?.let { dataResult ->
            when (dataResult) {
                is Error -> {
                    _errors.emit(dataResult)
                    // Returning from coroutineScope still waits for the other async children to
                    // complete, but their results are not used.
                    return@coroutineScope dataResult
                }

                is Success ->
                    with(myMeetingsItems) {
                        clear()
                        // clear then addAll replaces the contents in place, keeping the same list
                        // instance that getType reads.
                        addAll(dataResult.value.meetings)
                    }
            }
        }

        subscribeMeetingsDeffer.await().takeIf { data -> data !is Empty }?.let { dataResult, ->
            when (dataResult) {
                is Error -> {
                    _errors.emit(dataResult)
                    return@coroutineScope dataResult
                }

                is Success ->
                    with(subscribeMeetingsItems) {
                        clear()
                        addAll(dataResult.value.meetings)
                    }
            }
        }

        companionMeetingsDeffer.await().takeIf { data -> data !is Empty }?.let { dataResult ->
            when (dataResult) {
                is Error -> {
                    _errors.emit(dataResult)
                    return@coroutineScope dataResult
                }

                is Success ->
                    with(companionMeetingsItems) {
                        clear()
                        addAll(dataResult.value.meetings)
                        // filterMeeting decides which companion meetings are dropped, before any
                        // status is fetched for them.
                        removeAll { meeting -> filterMeeting(meeting) }
                    }
            }
        } ?: return@coroutineScope Success(Unit)

        // An Empty companion result has already returned Success through the elvis after its let,
        // because the Success branch always yields a non-null Boolean. An empty list after
        // filtering returns here. In both cases messagesItems is left untouched.
        if (companionMeetingsItems.isEmpty()) return@coroutineScope Success(Unit)

        // Meetings that mapToMeetingChatModel returns null for are skipped. For the rest, one
        // status request per meeting starts at once, so the statuses load in parallel.
        val companionMeetingDefs = companionMeetingsItems.mapNotNull { meeting ->
            val model = mapToMeetingChatModel(meeting, companionLogin, companionName)
                ?: return@mapNotNull null
            val request = StatusMeetingRequest(
                login = companionLogin,
                id = meeting.id
            )
            // Each pair keeps the mapped model together with its pending status request.
            model to async {
                meetingsDeffer(
                    chat = request
                )
            }
        }

        // Awaits in list order and appends the results after the existing entries. Meetings whose
        // status call failed, whose model type is not Meeting, or whose status is Rejected or
        // Confirmed are left out. The rest carry the fetched status. No snapshot is emitted here.
        messagesItems.addAll(
            companionMeetingDefs.mapNotNull { (model, deffer) ->
                val type = model.type as? MessageTypeModel.Meeting ?: return@mapNotNull null
                when (val status = deffer.await()) {
                    is Error -> null
                    is Success -> {
                        // The raw status in the response becomes a MeetingsStatus through
                        // mapToMeetingsStatus before the check.
                        val status = status.value.status.mapToMeetingsStatus()
                        if (status == MeetingsStatus.Rejected || status == MeetingsStatus.Confirmed) null
                        else model.copy(type = type.copy(status = status))
                    }
                }
            }
        )
        Success(Unit)
    }

    /**
     * Returns the model unchanged unless its type is a meeting. A meeting type is completed by
     * getType, and the whole model becomes null when its meeting id is in neither
     * subscribeMeetingsItems nor myMeetingsItems. getType also records completed meetings as a
     * side effect.
     */
    internal fun completeModel(model: MessagingChatModel.Api): MessagingChatModel.Api? {
        var result = model
        val type = model.type
        if (type is MessageTypeModel.Meeting) {
            val completeType = type.getType()
            if (completeType == null) return null
            else result = model.copy(type = completeType)
        }
        return result
    }

	/**
	 * Records Rejected or Confirmed types before the lookup, so a completed message marks itself
	 * processed. isProcessed is true only if a completed type with this id has been seen by then,
	 * so order matters. Example: a Requested message for id 5 completed before the Confirmed one
	 * for id 5 gets false, while one completed after it gets true.
	 */
	private fun MessageTypeModel.Meeting.getType(): MessageTypeModel? {
		if (
			status == MeetingsStatus.Rejected ||
			status == MeetingsStatus.Confirmed
		) {
			completedMeetingsItems.add(this)
		}
		// A subscribed meeting takes precedence over an own meeting with the same id. Its type is
		// copied, and its form is mapped by mapToMeetingsFormat.
		val data =
			subscribeMeetingsItems.firstOrNull { it.id == id }
		?: myMeetingsItems.firstOrNull { it.id == id }
		if (data != null) {
			return copy(
				isProcessed = completedMeetingsItems.firstOrNull { it.id == id } != null,
				type = data.type,
				format = data.form.mapToMeetingsFormat()
			)
		}
		return null
	}

	/**
	 * Generic send for a prepared request and the model that shows it. It replaces the entry with
	 * the same uid, remembering the old one, or adds the model. It then sends and settles the list
	 * by outcome, and returns the repository result unchanged.
	 */
	private suspend fun sendRequest(
		request: SendChatRequest,
		response: MessagingChatModel
	): Data<SendChatResponse> {
		// real is the entry that was displaced, or null when response was newly added. The
		// rollback below uses it to choose between restoring and removing.
		val real = messagesMutex.withLock {
			val index = messagesItems.indexOfFirst {
				it.uid == response.uid
			}
			return@withLock if (index >= 0) {
				val item = messagesItems[index]
				messagesItems[index] = response
				item
			} else {
				addMessage(messagesItems, response)
				_messages.emit(messagesItems.toList())
				null
			}
		}
		// StartSend follows the list update. Afterwards a success emits SuccessSend and an
		// ordinary error emits FailSend, while captcha and premium errors emit neither.
		_events.emit(EventMessageModel.StartSend)
		val data = chatRepository.sendMessage(request)
		when (data) {
			is lib.repos.models.Error -> {
				// Captcha and premium errors keep the optimistic item in the list and park the
				// request for retry; only the other errors roll the list back.
				when (val error = data.type) {
					is ApiError.Captcha -> {
						errorsMutex.withLock {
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
						// The notice gets its own getMd5 id and timestamp and is inserted at index
						// 0 without a Date header. It stays until a successful send calls
						// removePremiums.
						val item = MessagingChatModel.Premium(
							id = getMd5(),
							date = getEpochSecond(),
							message = error.message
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
						// A newly added item is removed, together with a Date header no longer
						// needed by a newer entry of its day. A replaced item is put back at its
						// index, or added again if its uid has disappeared in the meantime.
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
												seconds = response.time
											) > 0
										)
									) {
										messagesItems.removeAt(index)
									}
								}
								_messages.emit(messagesItems.toList())
							}
						} else {
							messagesMutex.withLock {
								val index = messagesItems.indexOfFirst {
									it.uid == real.uid
								}
								if (index >= 0) {
									messagesItems[index] = real
								} else {
									addMessage(messagesItems, real)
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
					// Clears the parked copy of this request, so retry does not send it a second
					// time.
					errorItems.apply { remove(request.mid) }.toMap()
				}
				removePremiums()
				val time = data.value.time
				// A null server time or a non-Api model leaves the local time in place. Otherwise
				// only date and timeFormat take the server value.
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
									date = time,
									timeFormat = time.toFormatTime()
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
	 * Emits Online when the profile has no lastvisit value and Offline when it has one. On Error,
	 * nothing is emitted.
	 */
	internal suspend fun getUserStatus() {
		val data = usersRepository.getUserProfile(login = companionLogin)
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

    // Shows the geolocation message right away, sends it, then applies the server time
    // on success or restores the previous list state on failure.
    private suspend fun sendGeo(latitude: Double, longitude: Double): Data<SendChatResponse> {
        // The mid from getMd5() is also used as the model id below, so the parked entry and the
        // displayed model share one key. Example: latitude 55.75 and longitude 37.61 produce the
        // query value "37.61,55.75", with longitude first.
        val request = SendChatRequest(
            companionLogin,
            "",
            getMd5(),
            mapOf(KEY_GEO to "${longitude},${latitude}")
        )

        val now = getEpochSecond()
        val api = MessagingChatModel.Api(
            id = request.mid,
            owner = MessageOwnerModel.Me,
            type = MessageTypeModel.Geo(
                longitude = longitude,
                latitude = latitude
            ),
            isRead = false,
            date = now,
            timeFormat = now.toFormatTime(),
            relativeTime = now.getRelativeTime()
        )

        // Holds the entry displaced by the optimistic update, or null when api was added. The
        // generic error branch restores or removes based on it.
        var isBefore: MessagingChatModel? = null
        messagesMutex.withLock {
            when (val index = messagesItems.indexOfFirst { it.uid == api.uid }) {
                -1 -> {
                    addMessage(messagesItems, api)
                    _messages.emit(messagesItems.toList())
                }
                else -> {
                    isBefore = messagesItems[index]
                    messagesItems[index] = api
                }
            }
        }
        _events.emit(EventMessageModel.StartSend)

        return when (val send = chatRepository.sendMessage(request)) {
            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                errorsMutex.withLock { errorItems.remove(request.mid); errorItems.toMap() }
                removePremiums()

                // Without a server time, the list keeps the local time and the Success is returned
                // as it is.
                val time = send.value.time ?: return send
                api.run {
                    messagesMutex.withLock {
                        when (val index = messagesItems.indexOfFirst { it.uid == uid }) {
                            -1 -> Unit
                            else -> {
                                // isRead is reset to false along with the server time. A non-Api
                                // entry under this uid is written back unchanged.
                                val model = when (val item = messagesItems[index]) {
                                    is MessagingChatModel.Api -> item.copy(
                                        isRead = false,
                                        date = time,
                                        timeFormat = time.toFormatTime()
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
                            errorItems[request.mid] = request to api
                            errorItems.toMap()
                        }

                        val model = CaptchaVerifyModel(
                            id = type.picId,
                            url = type.picUrl,
                            message = type.message
                        )
                        _captcha.send(model)
                        send
                    }

                    is ApiError.PremiumRequired -> {
                        errorsMutex.withLock {
                            errorItems[request.mid] = request to api
                            errorItems.toMap()
                        }

                        val item = MessagingChatModel.Premium(
                            id = getMd5(),
                            date = getEpochSecond(),
                            message = type.message
                        )
                        messagesMutex.withLock {
                            isPremiumItems = true
                            messagesItems.add(0, item)
                            _messages.emit(messagesItems.toList())
                        }
                        send
                    }

                    else -> {
                        _events.emit(EventMessageModel.FailSend)
                        _errors.emit(send)

                        // A null value means api was added fresh, so it is removed together with a
                        // Date header left without a newer entry of its day. Otherwise the
                        // displaced entry is put back, or added again if it has disappeared.
                        when (isBefore) {
                            null -> messagesMutex.withLock {
                                when (val index = messagesItems.indexOfFirst { it.uid == api.uid }) {
                                    -1 -> Unit
                                    else -> {
                                        messagesItems.removeAt(index)
                                        val after = messagesItems.getOrNull(index)
                                        val before = messagesItems.getOrNull(index - 1)
                                        when (after is MessagingChatModel.Date && (before == null || before.time.getBetweenDays(api.time) > 0)) {
                                            true -> messagesItems.removeAt(index)
                                            else -> Unit
                                        }
                                    }
                                }
                                _messages.emit(messagesItems.toList())
                            }

                            else -> {
                                messagesMutex.withLock {
                                    when (val index = messagesItems.indexOfFirst { it.uid == isBefore!!.uid }) {
                                        -1 -> {
                                            addMessage(messagesItems, isBefore!!)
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

    /**
     * Subscribes to the meeting first and sends a chat message only if that succeeds. The message
     * is a copy of item that keeps its id, owned by Me, with status Requested and isProcessed =
     * true. The lookup below can therefore find and replace item itself. The request uses a new
     * mid, and that mid is the key used in errorItems.
     */
    private suspend fun requestMeeting(item: MessagingChatModel.Api): Data<SendChatResponse> {

        // A non-meeting item yields an Error that is returned without being emitted on errors.
        val type =
            item.type as? MessageTypeModel.Meeting
                ?: return lib.repos.models.Error(ErrorType.Common("Wrong state"))

        val meetingRequest =
            SubscribeMeetingRequest(type.id, companionLogin)

        val meetingResponse = meetingsRepository.subscribeMeeting(meetingRequest)

        // A failed subscription is emitted and returned; no chat message is shown or sent.
        if (meetingResponse is lib.repos.models.Error) {
            _errors.emit(meetingResponse)
            return meetingResponse
        }

        // The message always carries Requested. Its number goes into KEY_MEETING, so meeting 42
        // produces "42,n", where n is MeetingsStatus.Requested.number.
        val oldStatus = MeetingsStatus.Requested

        val messageRequest =
            SendChatRequest(
                companionLogin,
                "",
                getMd5(),
                mapOf(KEY_MEETING to "${type.id},${oldStatus.number}")
            )

        val time = getEpochSecond()

        val sendMessage =
            item.copy(
                owner = MessageOwnerModel.Me,
                type = type.copy(
                    status = oldStatus,
                    isProcessed = true
                ),
                date = time,
                timeFormat = time.toFormatTime(),
                relativeTime = time.getRelativeTime(),
            )

        // Item that was replaced by the sent message, or null if the message was added
        val oldItem: MessagingChatModel? = messagesMutex.withLock {
            val index = messagesItems.indexOfFirst { s -> s.uid == sendMessage.uid }
            if (index < 0) {
                addMessage(messagesItems, sendMessage)
                _messages.emit(messagesItems.toList())
                null
            } else {
                messagesItems[index].also { messagesItems[index] = sendMessage }
            }
        }

        _events.emit(EventMessageModel.StartSend)
        val response = chatRepository.sendMessage(messageRequest)

        when (response) {
            is lib.repos.models.Error -> when (val error = response.type) {

                is ApiError.Captcha -> {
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
                        id = getMd5(),
                        date = getEpochSecond(),
                        message = error.message
                    ).let { premiumItem ->
                        messagesMutex.withLock {
                            isPremiumItems = true
                            messagesItems.add(0, premiumItem)
                            _messages.emit(messagesItems.toList())
                        }
                    }

                    return response
                }

                else -> {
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
                            if (index < 0) {
                                addMessage(messagesItems, oldItem)
                                _messages.emit(messagesItems.toList())
                            } else {
                                messagesItems[index] = oldItem
                            }
                        }
                    }

                    return response
                }
            }

            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                errorsMutex.withLock {
                    errorItems.remove(messageRequest.mid)
                    errorItems.toMap()
                }
                removePremiums()
            }

            else -> return response
        }

        // Only a Success with a server time reaches the update below; every other outcome has
        // already returned.
        val rawTime = (response as? Success)?.value?.time ?: return response

        val newSendMessageItem: MessagingChatModel = sendMessage
        if (newSendMessageItem !is MessagingChatModel.Api) return response

        messagesMutex.withLock {
            // The server time is applied only when the entry is found at an index above zero and
            // is an Api model. The snapshot is emitted either way.
            messagesItems.indexOfFirst { s -> s.uid == newSendMessageItem.uid }.takeIf Let@{ index ->
                return@Let index > 0
            }?.also { index ->
                messagesItems[index]
                    .takeIf { value -> value is MessagingChatModel.Api }
                    ?.let { oldItem -> oldItem as MessagingChatModel.Api }
                    ?.run {
                        copy(
                            date = rawTime,
                            timeFormat = rawTime.toFormatTime()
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

    /**
     * Adds a new entry with its own getMd5 id, carrying a Confirmed, processed copy of the
     * meeting; there is no subscribe call here. On success, the server time is applied and the
     * original item is also marked as processed.
     */
    private suspend fun acceptMeeting(item: MessagingChatModel.Api): Data<SendChatResponse> {
        val meeting = item.type as? MessageTypeModel.Meeting
            ?: return Error(ErrorType.Common("Wrong state"))
        // The same md5 serves as the request mid and the item id, so errorItems is keyed by the
        // displayed item's id.
        val md5 = getMd5()
        val meetingStatus = MeetingsStatus.Confirmed
        val request = SendChatRequest(
            companionLogin,
            "",
            md5,
            mapOf(KEY_MEETING to "${meeting.id},${meetingStatus.number}")
        )
        val date = getEpochSecond()
        val sendItem = MessagingChatModel.Api(
            md5,
            MessageOwnerModel.Me,
            meeting.copy(
                status = meetingStatus,
                isProcessed = true
            ),
            false,
            date,
            date.toFormatTime(),
            date.getRelativeTime()
        )

        // The item replaced by the sent one, restored if sending fails
        val oldItem = messagesMutex.withLock {
            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
            if (index < 0) {
                addMessage(messagesItems, sendItem)
                _messages.emit(messagesItems.toList())
                null
            } else {
                val replacedItem = messagesItems[index]
                messagesItems[index] = sendItem
                replacedItem
            }
        }

        _events.emit(EventMessageModel.StartSend)

        val response = chatRepository.sendMessage(request)
        when (response) {
            is Error -> {
                val error = response.type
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

                    if (oldItem == null) {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
                            if (index >= 0) {
                                messagesItems.removeAt(index)
                                // Drop the date separator left without messages of its day
                                val nextItem = messagesItems.getOrNull(index)
                                val prevItem = messagesItems.getOrNull(index - 1)
                                if (nextItem is MessagingChatModel.Date) {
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
                                messagesItems[index] = oldItem
                            }
                        }
                    }
                }
            }

            is Success -> {
                _events.emit(EventMessageModel.SuccessSend)
                errorsMutex.withLock { errorItems.remove(request.mid) }
                removePremiums()

                response.value.time?.let { time ->
                    if (sendItem is MessagingChatModel.Api) {
                        messagesMutex.withLock {
                            val index = messagesItems.indexOfFirst { it.uid == sendItem.uid }
                            if (index > 0) {
                                messagesItems[index] = (messagesItems[index] as? MessagingChatModel.Api)?.copy(
                                    date = time,
                                    timeFormat = time.toFormatTime()
                                ) ?: messagesItems[index]
                            }
                            _messages.emit(messagesItems.toList())
                        }

                    }
                }

                // Separately finds the original meeting item by item.uid and sets isProcessed on
                // its meeting type. This runs whether or not a server time came back.
                messagesMutex.withLock {
                    val index = messagesItems.indexOfFirst { it.uid == item.uid }
                    if (index > 0) {
                        (messagesItems[index] as? MessagingChatModel.Api)?.let { api ->
                            (api.type as? MessageTypeModel.Meeting)?.let { itemMeeting ->
                                messagesItems[index] = api.copy(type = itemMeeting.copy(isProcessed = true))
                            }
                        }
                    }
                    _messages.emit(messagesItems.toList())
                }
            }
        }
        return response
    }

    /**
     * Switches to the injected dispatcher and runs the StartLogin block with this instance and the
     * login, suspending until it finishes.
     */
    override suspend fun start(companionLogin: String) = withContext(dispatcher) {
        loadStart(companionLogin)
    }

    /**
     * Runs PreviousMessagesBlock on the dispatcher and suspends until it finishes.
     */
    override suspend fun previous() = withContext(dispatcher) {
        loadPrevious()
    }

    /**
     * Returns at once. sendText trims and sends the message in scope, and the outcome is reported
     * only through the flows.
     */
    override fun send(message: String) {
        scope.launch { sendText(message) }
    }

    /**
     * Shows a placeholder image right away, builds an upload from the uri, uploads it, and then
     * sends a chat message that references the uploaded photo id. A failure before the chat send
     * emits the error and removes the placeholder. Failures of the chat send follow the usual
     * captcha, premium and rollback handling.
     */
    override fun send(uri: Uri) {
        scope.launch {
            // mid is both the request mid and the item id, so the parked entry and the displayed
            // item share it.
            val mid = getMd5()
            var request = SendChatRequest(
                login = companionLogin,
                message = "",
                mid = mid
            )
            // The local creation time drives timeFormat and relativeTime until a server time
            // arrives.
            val time = getEpochSecond()
            var item = MessagingChatModel.Api(
                id = mid,
                owner = MessageOwnerModel.Me,
                type = MessageTypeModel.Image(
                    url = uri.toString(),
                    isLoaded = false
                ),
                isRead = false,
                date = time,
                timeFormat = time.toFormatTime(),
                relativeTime = time.getRelativeTime()
            )
            // The placeholder is always inserted, never checked against an existing uid, and may
            // bring a Date header with it.
            messagesMutex.withLock {
                addMessage(
                    list = messagesItems,
                    item = item
                )
                _messages.emit(
                    value = messagesItems.toList()
                )
            }
            // getPhotoRequest builds the upload request from the uri, with app as its receiver. If
            // it returns an Error, that error is emitted and the placeholder is removed.
            val photoRequest = app.getPhotoRequest(
                src = uri
            )
            when(photoRequest) {
                is Success -> {
                    val photo = chatRepository.addPhoto(
                        item = photoRequest.value
                    )
                    when(photo) {
                        is Success -> {
                            // A successful upload without an id, url or screen-size url ends the
                            // coroutine here, leaving the placeholder item in the list with its
                            // local uri and isRead = false; no event or error is emitted.
                            val id = photo.value.id ?: return@launch
                            val url = photo.value.url ?: return@launch
                            val size = url.photoScreenSize() ?: return@launch
                            // The upload id goes into KEY_IMAGE, and the item switches to the
                            // screen-size url with isLoaded = true.
                            request = request.copy(
                                queries = mapOf(
                                    KEY_IMAGE to id.toString()
                                )
                            )
                            item = item.copy(
                                type = MessageTypeModel.Image(
                                    url = size,
                                    isLoaded = true
                                )
                            )
                            // Item that was in the list before the update, or null if it had to be added
                            val previousItem = messagesMutex.withLock {
                                val index = messagesItems
                                    .indexOfFirst { it.uid == item.uid }
                                if (index < 0) {
                                    addMessage(
                                        list = messagesItems,
                                        item = item
                                    )
                                    _messages.emit(
                                        value = messagesItems.toList()
                                    )
                                    null
                                } else {
                                    val previous = messagesItems[index]
                                    messagesItems[index] = item
                                    previous
                                }
                            }
                            // StartSend is emitted only here, after the upload; the upload itself
                            // emits no send event.
                            _events.emit(EventMessageModel.StartSend)
                            val send = chatRepository.sendMessage(
                                item = request
                            )
                            when(send) {
                                is Success -> {
                                    _events.emit(EventMessageModel.SuccessSend)
                                    errorsMutex.withLock {
                                        errorItems.remove(request.mid)
                                        errorItems.toMap()
                                    }
                                    removePremiums()
                                    // Without a server time, the coroutine ends and the item keeps
                                    // its local time.
                                    val itemTime = send.value.time ?: return@launch
                                    messagesMutex.withLock {
                                        val itemIndex = messagesItems
                                            .indexOfFirst { it.uid == item.uid }
                                        if (itemIndex >= 0) {
                                            val itemItem = messagesItems[itemIndex]
                                            if (itemItem is MessagingChatModel.Api)
                                                // Only date and timeFormat are rewritten;
                                                // relativeTime keeps the value computed from the
                                                // local time at creation.
                                                messagesItems[itemIndex] = itemItem.copy(
                                                    date = itemTime,
                                                    timeFormat = itemTime.toFormatTime()
                                                )

                                        }
                                        _messages.emit(
                                            value = messagesItems.toList()
                                        )
                                    }
                                }
                                is Error -> {
                                    when(val type = send.type) {
                                        is ApiError.Captcha -> {
                                            errorsMutex.withLock {
                                                errorItems[request.mid] = Pair(
                                                    first = request,
                                                    second = item
                                                )
                                                errorItems.toMap()
                                            }
                                            _captcha.send(
                                                element = CaptchaVerifyModel(
                                                    id = type.picId,
                                                    url = type.picUrl,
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
                                            val premium = MessagingChatModel.Premium(
                                                id = getMd5(),
                                                date = getEpochSecond(),
                                                message = type.message
                                            )
                                            messagesMutex.withLock {
                                                isPremiumItems = true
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
                                            _events.emit(EventMessageModel.FailSend)
                                            _errors.emit(send)
                                            // When the loaded item replaced the placeholder, a
                                            // failed send restores the placeholder with its local
                                            // uri and isLoaded = false.
                                            if (previousItem == null) {
                                                // Drop the unsent item and the date header left without messages
                                                messagesMutex.withLock {
                                                    val itemIndex = messagesItems
                                                        .indexOfFirst { it.uid == item.uid }
                                                    if (itemIndex >= 0) {
                                                        messagesItems.removeAt(itemIndex)
                                                        val nextItem = messagesItems.getOrNull(itemIndex)
                                                        val prevItem = messagesItems.getOrNull(itemIndex - 1)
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
                                                    val itemIndex = messagesItems
                                                        .indexOfFirst { it.uid == previousItem.uid }
                                                    if (itemIndex < 0) {
                                                        addMessage(
                                                            list = messagesItems,
                                                            item = previousItem
                                                        )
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
                        is Error -> {
                            // Upload failed: the error is emitted and the placeholder is removed,
                            // together with a Date header left without a newer entry of its day.
                            // No send event is emitted.
                            _errors.emit(photo)
                            removeMessage(item)
                        }

                    }
                }
                is Error -> {
                    _errors.emit(photoRequest)
                    removeMessage(item)
                }
            }

        }
    }

    /**
     * Fire-and-forget wrapper; the result of sendGeo is discarded, so failures show up only
     * through errors, events and captcha.
     */
    override fun send(latitude: Double, longitude: Double) {
        scope.launch {
            sendGeo(
                latitude = latitude,
                longitude = longitude
            )
        }
    }

    /**
     * Resends every parked request one after another, in insertion order, from a snapshot. Entries
     * added or removed during the loop therefore do not change which ones are sent.
     */
    override fun retry() {
        scope.launch {
            val items = errorsMutex.withLock { errorItems.toMap() }

            for ((_, value) in items) {
                // old is the model parked with the request. It goes back into the list before
                // sending, replacing the entry with the same uid or added fresh.
                val (request, old) = value

                var oldItem: MessagingChatModel? = null
                messagesMutex.withLock {
                    val index = messagesItems.indexOfFirst { msg -> msg.uid == old.uid }

                    if (index < 0) {
                        addMessage(messagesItems, old)
                        _messages.emit(messagesItems.toList())
                    } else {
                        // oldItem is what held this uid before old went back in. A failed attempt
                        // restores it, or removes old when nothing was there.
                        oldItem = messagesItems[index]
                        messagesItems[index] = old
                    }
                }

                _events.emit(EventMessageModel.StartSend)
                when (val response = chatRepository.sendMessage(request)) {
                    is Error -> when (val error = response.type) {
                        is ApiError.Captcha -> {
                            errorsMutex.withLock {
                                // Parking again under the same mid overwrites the entry. A captcha
                                // here does not stop the loop, so later entries are still sent and
                                // may raise their own challenge; the conflated channel keeps only
                                // the newest unread one.
                                errorItems[request.mid] = request to old
                                errorItems.toMap()
                            }

                            _captcha.send(
                                CaptchaVerifyModel(
                                    id = error.picId,
                                    url = error.picUrl,
                                    message = error.message
                                )
                            )
                        }

                        is ApiError.PremiumRequired -> {
                            errorsMutex.withLock {
                                errorItems[request.mid] = request to old
                                errorItems.toMap()
                            }

                            val premium = MessagingChatModel.Premium(
                                date = getEpochSecond(),
                                id = getMd5(),
                                message = error.message,
                            )

                            messagesMutex.withLock {
                                isPremiumItems = true
                                messagesItems.add(0, premium)
                                _messages.emit(messagesItems.toList())
                            }
                        }

                        else -> {
                            // The entry stays in errorItems after this kind of error, so the next
                            // retry sends it again. The list returns to its state before this
                            // attempt.
                            _events.emit(EventMessageModel.FailSend)
                            _errors.emit(response)

                            if (oldItem != null) {
                                messagesMutex.withLock {
                                    val index = messagesItems.indexOfFirst { msg -> msg.uid == oldItem.uid }

                                    if (index < 0) {
                                        addMessage(messagesItems, oldItem)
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

                                        val next = messagesItems.getOrNull(index)
                                        val previous = messagesItems.getOrNull(index - 1)

                                        if (next is MessagingChatModel.Date) {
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
                            errorItems.remove(request.mid)
                            errorItems.toMap()
                        }

                        removePremiums()

                        // Only an Api model gets the server time, and only if an entry with its
                        // uid is still present.
                        val responseTime = response.value.time
                        if (responseTime != null && old is MessagingChatModel.Api) {
                            messagesMutex.withLock {
                                val index = messagesItems.indexOfFirst { msg -> msg.uid == old.uid }
                                if (index >= 0) {
                                    (messagesItems[index] as? MessagingChatModel.Api)?.let { oldApi ->
                                        val updateApi = oldApi.copy(
                                            date = responseTime,
                                            timeFormat = responseTime.toFormatTime()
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

    /**
     * Each call cancels the previous read job before launching SetRead with the given item, which
     * may be null. Only the most recent call runs to completion.
     */
    override fun setRead(item: MessagingChatModel?) {
        readJob?.cancel()
        readJob = scope.launch {
            SetRead(item, this@MessagingChatUseCaseImpl).invoke()
        }
    }

    override fun meetingRequest(item: MessagingChatModel.Api, latitude: Double?, longitude: Double?) {
        // True when no job exists or the last one has completed or been cancelled.
        val isNotActive = meetingJob?.isActive != true
        if (isNotActive)
            meetingJob = scope.launch {
                requestMeeting(item)
                // The location follows the request only when both coordinates are known
                if (latitude != null && longitude != null) {
                    // sendGeo starts 500 ms after requestMeeting returns, whatever its result, so
                    // the location is sent even when the meeting request failed.
                    delay(500)
                    sendGeo(latitude = latitude, longitude = longitude)
                }
            }
    }

    /**
     * Shares meetingJob with meetingRequest, so an accept is dropped, not queued, while a request
     * or accept is still running.
     */
    override fun meetingAccept(item: MessagingChatModel.Api) {
        val isNotActive = meetingJob?.isActive != true
        if (isNotActive)
            meetingJob = scope.launch {
                acceptMeeting(item)
            }
    }

    /**
     * Delegates to fetchMessages; isNext defaults to false.
     */
    internal suspend fun getMessages(login: String, isNext: Boolean = false) {
        fetchMessages(login, isNext)
    }

    /**
     * Each of these builds a helper object around this instance and invokes it, giving it access
     * to the internal members above.
     */
    private suspend fun myMeetingsDeffer() = MyMeetingsDeferred(this).invoke()

    private suspend fun subscribeMeetingsDeffer() = SubscribeMeetingsDeffer(this).invoke()

    private suspend fun companionMeetingsDeffer() = CompanionMeetingsDeferred(this).invoke()

    private suspend fun meetingsDeffer(chat: StatusMeetingRequest) = MeetingStatusDeferred(this, chat).invoke()

    /**
     * Returns true for the companion meetings that setMeetingsData removes.
     */
    private fun filterMeeting(meeting: Meeting) = SubscribedMeetingFilter(this).invoke(meeting)

    /**
     * Declared on CoroutineScope so start can call it inside withContext. The block receives this
     * instance and the login.
     */
    private suspend fun CoroutineScope.loadStart(login: String) {
        StartLogin(this@MessagingChatUseCaseImpl, login).run { invoke() }
    }

    private suspend fun loadPrevious() = PreviousMessagesBlock(this).invoke()

    // A video call event adds a call entry to the chat, so the companion's messages are reloaded.
    internal suspend fun videoCallLongPoll() = pollCompanionMessages()
}

/**
 * Sends a trimmed text message using the same sequence as the other senders: show or replace, emit
 * StartSend, send, then settle by outcome. For example, "  hi " is sent and shown as "hi".
 */
internal suspend fun MessagingChatUseCaseImpl.sendText(message: String) {
    val text = message.trim()
    // Whitespace-only input returns here, before anything is shown, sent or emitted.
    if (text.isEmpty()) return
    val mid = getMd5()
    val request = SendChatRequest(
        login = companionLogin,
        message = text,
        mid = mid,
    )
    val now = getEpochSecond()
    val api = MessagingChatModel.Api(
        id = mid,
        owner = MessageOwnerModel.Me,
        type = MessageTypeModel.Text(text),
        isRead = false,
        date = now,
        timeFormat = now.toFormatTime(),
        relativeTime = now.getRelativeTime(),
    )
    // oldModel is the entry displaced by api, or null when api was added as a new entry.
    val oldModel = messagesMutex.withLock {
        val index = messagesItems.indexOfFirst { it.uid == api.uid }
        if (index >= 0) {
            messagesItems[index].also {
                messagesItems[index] = api
            }
        } else {
            addMessage(messagesItems, api)
            _messages.emit(messagesItems.toList())
            null
        }
    }
    _events.emit(EventMessageModel.StartSend)
    when (val attempt = chatRepository.sendMessage(request)) {
        is Error -> when (val type = attempt.type) {
            is ApiError.Captcha -> {
                errorsMutex.withLock {
                    // On a captcha, the pair is parked for retry and the message stays in the
                    // list. The challenge goes through the conflated channel.
                    errorItems.put(request.mid, request to api)
                    errorItems.toMap()
                }
                _captcha.send(
                    CaptchaVerifyModel(
                        id = type.picId,
                        url = type.picUrl,
                        message = type.message,
                    )
                )
                return
            }
            is ApiError.PremiumRequired -> {
                errorsMutex.withLock {
                    errorItems.put(request.mid, request to api)
                    errorItems.toMap()
                }
                val error = MessagingChatModel.Premium(
                    id = getMd5(),
                    date = getEpochSecond(),
                    message = type.message,
                )
                messagesMutex.withLock {
                    isPremiumItems = true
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
                        if (index < 0) {
                            addMessage(messagesItems, oldModel)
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
            val time = response.time ?: return
            val model = api
            if (model !is MessagingChatModel.Api) return
            messagesMutex.withLock {
                val index = messagesItems.indexOfFirst { it.uid == model.uid }
                // The server time is written only when the message is found at an index above zero
                // and is still an Api model. The snapshot is emitted either way.
                if (index > 0) {
                    (messagesItems[index] as? MessagingChatModel.Api)?.let {
                        messagesItems[index] = it.copy(
                            date = time,
                            timeFormat = time.toFormatTime(),
                        )
                    }
                }
                _messages.emit(messagesItems.toList())
            }
            return
        }
    }
}
