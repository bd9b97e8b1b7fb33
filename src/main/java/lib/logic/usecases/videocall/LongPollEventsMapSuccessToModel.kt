/*
 * Turns successful long-poll responses into LongPollModels. The mapSuccess entry point carries a
 * JvmName, so its erased JVM signature does not clash with the other mapSuccess on Flow.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Success
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

private class LongPollEventsMapSuccessToModel(
    private val upstream: Flow<Success<TypeLongPoll>>,
) : Flow<LongPollModels> {
    /**
     * Each collect builds a fresh converting collector around the downstream one.
     */
    override suspend fun collect(collector: FlowCollector<LongPollModels>) = upstream.collect(LongPollEventsMapSuccessToModelCollector(collector))
}

/**
 * T names the model type the flow emits.
 */
@JvmName("mapSuccessToModel")
internal fun <T : LongPollModels> Flow<Success<TypeLongPoll>>.mapSuccess(): Flow<LongPollModels> =
    LongPollEventsMapSuccessToModel(this)
