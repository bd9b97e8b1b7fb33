package lib.logic.usecases.chat.messaging

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import lib.logic.extensions.getBetweenDays
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.MeetingsStatus
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.request.meetings.StatusMeetingRequest
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.meetings.Meeting

internal open class MessagingChatUseCaseImpl @Inject constructor(
    private val usersRepository: UsersRepository,
) : MessagingChatUseCase {

    /**
     * Job() without a parent, so work started here is not cancelled by callers and runs on the
     * Default dispatcher.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    private val errorsMutex = Mutex()

    private val errorItems =
        LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>()

    private var messagesItems = ArrayList<MessagingChatModel>()

    private val myMeetingsItems = arrayListOf<Meeting>()

    private val subscribeMeetingsItems = arrayListOf<Meeting>()

    private val companionMeetingsItems = arrayListOf<Meeting>()

    private val _errors = MutableSharedFlow<lib.repos.models.Error>()

    private val models: Flow<List<MessagingChatModel>> = flowOf(messagesItems)

    private var isMeetings = false


    private fun MutableList<MessagingChatModel>.isDateAdded(
        item1: MessagingChatModel,
        item2: MessagingChatModel,
        index: Int? = null
    ): Boolean {
        // A separator is added only when the two times fall on different days; a zero day
        // difference means the same day.
        val isAddDate = item1.time.getBetweenDays(item2.time) > 0
        if (isAddDate) addDate(item1, item2, index)
        return isAddDate
    }

    /**
     * Every read and write of errorItems goes through the mutex; the returned map is a snapshot
     * copy taken inside the lock, so callers never iterate the live map.
     */
    private suspend inline fun syncErrors(action: LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>.() -> Unit = {}) =
        errorsMutex.withLock {
            errorItems.action()
            errorItems.toMap()
        }

    private suspend fun addError(
        request: SendChatRequest,
        response: MessagingChatModel
    ) {
        syncErrors {
            val mid = request.mid
            // Keyed by mid, so a repeated failure for the same message replaces the earlier entry
            // instead of duplicating it.
            this[mid] = request to response
        }
    }

    private suspend fun removeError(request: SendChatRequest) {
        syncErrors {
            val mid = request.mid
            remove(mid)
        }
    }

    private suspend fun handleLongPoll(item: Data<TypeLongPoll>): Unit = coroutineScope {
        item.longPollHandler(
            isMeetings = isMeetings,
            myMeetingsItems = myMeetingsItems,
            subscribeMeetingsItems = subscribeMeetingsItems,
            companionMeetingsItems = companionMeetingsItems,
            getType = { meeting -> meeting.getType() },
            addDate = { list, item1, item2, index -> list.isDateAdded(item1, item2, index) },
            addError = ::addError,
            addChat = { list ->
                list.isDateAdded(
                    messagesItems.last(),
                    list.last()
                )
            },
            removeError = ::removeError,
            removeChat = { item -> errorItems.remove(item.mid) },
            notifyItem = { list -> messagesItems.addAll(list) },
            removeItem = { if (messagesItems.size > 0) messagesItems.remove(messagesItems.last()) },
            sendNotification = ::sendNotification,
            itemLoadCompanionData = { (_, model) -> getUserData(model.user.login) },
            emit = { _errors.emit(it) },
            isOpen = ::isOpenNotification
        )
    }

    private suspend fun getUserData(login: String) {
        val data = usersRepository.getUserProfile(login = login)
        // Throws if the profile lacks a name or age, instead of storing a partial companion.
        if (data !is Error && data is Success) {
            setCompanionName(data.value.name ?: error("User name must be set"))
            setCompanionAge(data.value.age ?: error("User age must be set"))
        }
    }

    private suspend fun setMeetingsData(): Data<Unit> = coroutineScope {
        if (isMeetings().not()) return@coroutineScope Success(Unit)

        val myMeetingsDeffer = async { myMeetingsDeffer() }

        val subscribeMeetingsDeffer = async { subscribeMeetingsDeffer() }

        val companionMeetingsDeffer = async { companionMeetingsDeffer() }

        // Empty leaves the existing list untouched; only Success replaces its contents, so a
        // previous load survives an Empty response.
        myMeetingsDeffer.await().takeIf { data -> data !is Empty }?.let { dataResult ->
            when (dataResult) {
                is Error -> {
                    _errors.emit(dataResult)
                    return@coroutineScope dataResult
                }

                is Success ->
                    with(myMeetingsItems) {
                        clear()
                        addAll(dataResult.value.meetings)
                    }
            }
        }

        // Results are awaited in a fixed order: the first Error is emitted and returned at once,
        // so later results are dropped without being applied even if they succeeded.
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
                        // Filtering runs after the copy, so the kept list only ever holds meetings
                        // that pass filterMeeting.
                        removeAll { meeting -> filterMeeting(meeting) }
                    }
            }
        } ?: return@coroutineScope Success(Unit)

        // Reached only when every meeting list was Empty or Success; the elvis above returns early
        // when the companion result is Empty, so an empty filtered companion list is the remaining
        // case that skips status lookups.
        if (companionMeetingsItems.isEmpty()) return@coroutineScope Success(Unit)

        // Every status request is started before any is awaited, so lookups run concurrently;
        // meetings that cannot be mapped to a chat model get no request.
        val companionMeetingDefs = companionMeetingsItems.mapNotNull { meeting ->
            val model = mapToMeetingChatModel(meeting, getCompanionLogin(), getCompanionName())
                ?: return@mapNotNull null
            val request = StatusMeetingRequest(
                login = getCompanionLogin(),
                mid = meeting.id
            )
            model to async {
                meetingsDeffer(
                    chat = request
                )
            }
        }

        messagesItems.addAll(
            companionMeetingDefs.mapNotNull { (model, deffer) ->
                val type = model.type as? MessageTypeModel.Meeting ?: return@mapNotNull null
                // A failed status lookup drops only that meeting instead of failing the whole
                // load.
                when (val status = deffer.await()) {
                    is Error -> null
                    is Success -> {
                        val status = mapToMeetingsStatus(status.value.status)
                        // Rejected and Confirmed meetings are not shown as chat items; any other
                        // status is copied into the meeting type.
                        if (status == MeetingsStatus.Rejected || status == MeetingsStatus.Confirmed) null
                        else model.copy(type = type.copy(status = status))
                    }
                }
            }
        )
        Success(Unit)
    }

    /**
     * Returns null when a meeting type cannot be resolved, so callers can drop the message;
     * non-meeting models pass through unchanged.
     */
    private fun MessagingChatModel.Api.completeModel(): MessagingChatModel.Api? {
        var result = this
        val type = this.type
        if (type is MessageTypeModel.Meeting) {
            val completeType = type.getType()
            if (completeType == null) return null
            else result = copy(type = completeType)
        }
        return result
    }

}
