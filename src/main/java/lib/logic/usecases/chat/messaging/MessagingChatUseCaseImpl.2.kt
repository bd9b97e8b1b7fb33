package lib.logic.usecases.chat.messaging

import android.app.Application
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.properties.Delegates
import lib.logic.extensions.getBetweenDays
import lib.logic.managers.converters.RelativeTime
import lib.logic.managers.converters.getRelativeTime
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.repos.extensions.getMd5
import lib.repos.models.Error
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.response.meetings.Meeting

@Suppress("OPT_IN_USAGE")
class MessagingChatUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    private val usersRepository: UsersRepository,
    internal val chatRepository: ChatRepository,
    internal val meetingsRepository: MeetingsRepository,
    internal val longPollUseCase: LongPollUseCase
) : MessagingChatUseCase {

    companion object {
        private const val KEY_GEO = "geocoord1"
        private const val KEY_IMAGE = "image1"
        private const val KEY_MEETING = "meeting1"
    }

    internal var hasMore = false

    private var isMeetings = false
    internal var isPremiumItems = false
    private var meetingJob: Job? = null

    private var readJob: Job? = null

    /**
     * Replay of 1 lets a late collector get the latest list at once; the unlimited buffer with
     * SUSPEND means emitters never drop a snapshot.
     */
    internal val _messages =
        MutableSharedFlow<List<MessagingChatModel>>(1, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    internal val _errors =
        MutableSharedFlow<Error>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    internal val _events =
        MutableSharedFlow<EventsMessagingChatModels>(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    /**
     * CONFLATED keeps only the newest captcha request; an unread older one is replaced, not
     * queued.
     */
    internal val _captcha =
        Channel<CaptchaVerifyModel>(Channel.CONFLATED)

    private val scope = CoroutineScope(dispatcher)

    internal val errorsMutex = Mutex(false)
    internal val errorItems = linkedMapOf<String, Pair<SendChatRequest, MessagingChatModel>>()

    internal val messagesMutex = Mutex(false)
    internal var messagesItems = ArrayList<MessagingChatModel>()

    private val myMeetingsItems = arrayListOf<Meeting>()
    internal val subscribeMeetingsItems = arrayListOf<Meeting>()
    private val completedMeetingsItems = arrayListOf<MessageTypeModel.Meeting>()

    internal var companionLogin by Delegates.notNull<String>()
    internal var companionName by Delegates.notNull<String>()
        private set
    private var companionAge by Delegates.notNull<Int>()

    private val companionMeetingsItems = arrayListOf<Meeting>()

    private val models: Flow<List<MessagingChatModel>> = _messages.asSharedFlow()
    private val errors: Flow<Error> = _errors.asSharedFlow()
    private val events: Flow<EventsMessagingChatModels> = _events.asSharedFlow()
    private val captcha: Flow<CaptchaVerifyModel> = _captcha.receiveAsFlow()

    /**
     * Runs the mutation and the emit under one lock, so every snapshot collectors see is a
     * consistent copy taken after the change; toList keeps later edits out of already emitted
     * lists.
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
            // The list is newest-first, so date headers are met from today backwards and the walk
            // can stop early.
            for (i in 0..list.lastIndex) {
                val item = list[i]
                if (item is MessagingChatModel.Date) {
                    if (item.relative is RelativeTime.Today
                        || item.relative is RelativeTime.Yesterday
                        || item.relative is RelativeTime.BeforeYesterday
                    ) list[i] = item.copy(relative = getRelativeTime(item.date))

                    // Tests the label from before the refresh, so a header that was already
                    // BeforeYesterday or an absolute date ends the walk; older headers keep their
                    // labels.
                    if (item.relative is RelativeTime.BeforeYesterday
                        || item.relative is RelativeTime.DateTime
                    ) break
                }
            }
        }
    }

    private fun addMessage(list: MutableList<MessagingChatModel>, item: MessagingChatModel) {
        // On an empty list the item is compared with itself, giving zero days, so the isEmpty
        // check is what adds the first header.
        val first = list.firstOrNull() ?: item
        // A header goes in when the new message falls on a later day than the current newest item,
        // e.g. newest on day 3 and new on day 4 gives 1 > 0.
        if (list.isEmpty() || first.time.getBetweenDays(item.time) > 0) {
            addDate(list, first, item, 0)
            setNamedDated(list)
        }
        // Inserted after the header, so the message lands at index 0 and its date header right
        // below it.
        list.add(0, item)
    }

    private suspend fun addMessage(item: MessagingChatModel) {
        syncMessages { messages ->
            addMessage(messages, item)
        }
    }

    /**
     * Premium items are put at the head without date headers; the flag lets removePremiums skip
     * the scan when none exist.
     */
    private suspend fun addPremium(item: MessagingChatModel.Premium) {
        messagesMutex.withLock {
            messagesItems.add(0, item)
            isPremiumItems = true
            _messages.emit(messagesItems.toList())
        }
    }

    private suspend fun removeMessage(item: MessagingChatModel) {
        messagesMutex.withLock {
            val idx = messagesItems.indexOfFirst { model -> model.uid == item.uid }
            if (idx >= 0) {
                messagesItems.removeAt(idx)

                // After removal, idx points at the item that was below the removed one; a Date
                // there is the removed message's day header.
                val next = messagesItems.getOrNull(idx)
                val prev = messagesItems.getOrNull(idx - 1)
                // The header is dropped only when nothing newer remains above it or that item lies
                // on another day, i.e. the removed message was the only one of its day.
                if (next is MessagingChatModel.Date && (prev == null || prev.time.getBetweenDays(item.time) > 0)) {
                    messagesItems.removeAt(idx)
                }
            }
            _messages.emit(messagesItems.toList())
        }
    }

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
        var replace: MessagingChatModel? = null

        messagesMutex.withLock {
            val contains = messagesItems.indexOfFirst { model -> model.uid == item.uid }
            // A replacement keeps its position and is not emitted here; only the add path
            // publishes a new list.
            if (contains >= 0) {
                replace = messagesItems[contains]
                messagesItems[contains] = item
            } else {
                addMessage(messagesItems, item)
                _messages.emit(messagesItems.toList())
            }
        }

        return replace
    }

    private suspend inline fun <reified T : MessagingChatModel> updateMessage(
        message: T, action: T.() -> T
    ) {
        messagesMutex.withLock {
            val idx = messagesItems.indexOfFirst { model -> model.uid == message.uid }
            if (idx >= 0) {
                // A uid match of another subtype is left untouched, yet the current list is still
                // emitted.
                val item = messagesItems[idx] as? T
                if (item != null) {
                    val update = item.action()
                    messagesItems[idx] = update
                }
            }
            _messages.emit(messagesItems.toList())
        }
    }

    private fun addDate(
        list: MutableList<MessagingChatModel>,
        item1: MessagingChatModel,
        item2: MessagingChatModel? = null,
        index: Int? = null
    ) {
        // The header takes the later of the two times, so a header between two days carries the
        // newer day.
        var max = item1.time
        item2?.let { max = item1.time.coerceAtLeast(it.time) }

        // The header uid is derived from the uids it sits between, so the same pair always yields
        // the same header uid.
        val uid = if (item2 != null) item1.uid + item2.uid else item1.uid
        val dateModel =
            MessagingChatModel.Date(uid.getMd5(), max, getRelativeTime(max))
        if (index != null) list.add(index, dateModel) else list.add(dateModel)
    }

}
