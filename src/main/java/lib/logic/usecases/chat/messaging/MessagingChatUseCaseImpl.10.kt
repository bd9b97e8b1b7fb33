package lib.logic.usecases.chat.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lib.logic.usecases.chat.messaging.models.MessagingChatModel

open class MessagingChatUseCaseImpl(
    private val scope: CoroutineScope,
) : MessagingChatUseCase {
    /**
     * Shared by meetingRequest and meetingAccept, so while either is running, a new request or
     * accept is dropped rather than queued.
     */
    private var meetingJob: Job? = null
    private var readJob: Job? = null
    override fun setRead(item: MessagingChatModel?) {
        // A newer read mark cancels the pending one, so only the latest item is marked READ.
        readJob?.cancel()
        readJob = scope.launch {
            _flow.update { data ->
                data(data.value.items.map { if (it.id == item?.id) it.copy(messageDeliveryStatus = MessageDeliveryStatus.READ) else it })
            }
        }
    }

    override fun meetingRequest(item: MessagingChatModel.Api, latitude: Double?, longitude: Double?) {
        // Null or finished job counts as not active, so the first call always launches.
        val isNotActive = meetingJob?.isActive != true
        if (isNotActive)
            meetingJob = scope.launch {
                requestMeeting(item)
                // The location follows the request only when both coordinates are known
                if (latitude != null && longitude != null) {
                    // The location is sent half a second after the meeting request completes, not
                    // alongside it.
                    delay(500)
                    sendGeo(latitude = latitude, longitude = longitude)
                }
            }
    }

    override fun meetingAccept(item: MessagingChatModel.Api) {
        val isNotActive = meetingJob?.isActive != true
        if (isNotActive)
            meetingJob = scope.launch {
                acceptMeeting(item)
            }
    }

    protected open suspend fun getMessages(login: String, isNext: Boolean) {
        getMessagesSuspendImpl(this, login, isNext)
    }

    override suspend fun previous() {
        previousSuspendImpl(this)
    }

    override suspend fun start(login: String) {
        startSuspendImpl(this, login)
    }

    companion object
}
