/*
 * Runs a long-poll loop on its own coroutine scope and publishes results to one shared flow. Each
 * pass either registers for a poll URL or fetches events from the stored URL, then waits before
 * the next request. Fetched updates are decoded by their single JSON key into TypeLongPoll
 * subtypes. Errors are emitted into the same flow, and an auth error forces a new registration.
 */
package lib.logic.usecases.longpoll

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.services.ServicesRepository
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.response.longpoll.DataLongPollResponse
import lib.repos.services.api.models.response.longpoll.RegLongPollResponse
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.longpoll.TypesLongPoll

class LongPollUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val longPollRepository: ServicesRepository,
    internal val gson: Gson,
) : LongPollUseCase {

    companion object {
        /**
         * Pause in milliseconds after every request, whether it succeeded or failed.
         */
        private const val RETRY_DELAY = 500L
        internal const val TAG = "LongPollUseCase"
    }

    /**
     * Holds the current registration; null means the next pass must register first.
     */
    private var longPoll: RegLongPollResponse? = null
    private var longPollJob: Job? = null
    /**
     * replay = 1 gives a late collector the most recent item, and the very large extra buffer lets
     * tryEmit queue items instead of suspending.
     */
    internal val events = MutableSharedFlow<Data<TypeLongPoll>>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE,
        onBufferOverflow = BufferOverflow.SUSPEND,
    )

    private var scope = CoroutineScope(dispatcher)

    override fun startLongPoll(): Flow<Data<TypeLongPoll>> {
        // Repeated calls share the running loop instead of starting a second one.
        if (longPollJob?.isActive == true) return events.asSharedFlow()

        // Clears a job that finished or was cancelled before a new loop is launched.
        longPollJob?.cancel()
        longPollJob = scope.launch {
            // Register for a long poll url first, then poll events from it; wait between every request
            while (true) {
                val urlLongPoll = longPoll?.longPollUrl
                if (urlLongPoll == null) {
                    when (val data = longPollRepository.getUrlLongPoll()) {
                        is Error -> events.tryEmit(data)
                        is Success -> {
                            // Nothing is polled yet; the next pass sees the URL and fetches
                            // events.
                            longPoll = data.value
                        }
                    }
                } else {
                    when (val data = longPollRepository.getEventLongPoll(urlLongPoll)) {
                        is Error -> handleErrors(data)
                        is Success -> handleSuccess(data.value)
                    }
                }

                // Without this delay, failures would repeat in a tight loop.
                delay(RETRY_DELAY)
            }
        }
        return events.asSharedFlow()
    }

    override fun stopLongPoll() {
        longPollJob?.cancel()
        // Clearing the registration makes a later start register again instead of reusing the old
        // URL.
        longPoll = null
    }

    override fun emit(item: TypeLongPoll) {
        events.tryEmit(Success(item))
    }

    private fun handleErrors(item: Error) {
        // Auth errors drop the registration so the loop fetches a fresh URL; other errors keep it.
        if (item.type is ApiError.AuthRequired) {
            longPoll = null
        }
        events.tryEmit(item)
    }

    private fun handleSuccess(item: DataLongPollResponse) {
        // If the registration was cleared meanwhile, copy is skipped and longPoll stays null.
        longPoll = longPoll?.copy(
            ts = item.ts,
        )

        // Decoding runs in its own coroutine, so the poll loop goes on while events are emitted in
        // order.
        scope.launch {
            item.updates?.forEach { update ->
                val element = update.asJsonObject

                // Each update is an object keyed by its event type; only its first key is used.
                val key = element.keySet().firstOrNull() ?: return@forEach
                val data = element[key]
                val type = TypesLongPoll.from(key) ?: return@forEach

                // A payload that fails to decode or cast is skipped, and the other updates are
                // still emitted.
                val longPoll = runCatching {
                    gson.fromJson(data, type.clazz) as TypeLongPoll
                }.getOrNull() ?: return@forEach

                events.emit(Success(longPoll))

                Log.d(TAG, "$longPoll, $key, $data")
            }
        }
    }
}
