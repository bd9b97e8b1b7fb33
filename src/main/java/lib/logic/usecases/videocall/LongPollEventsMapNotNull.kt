/*
 * Filters long-poll models down to video call states, forwarding only VideoCall models whose item
 * is non-null.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.logic.usecases.videocall.models.VideoCallStateModel

private class LongPollEventsMapNotNull(
    private val upstream: Flow<LongPollModels>,
) : Flow<VideoCallStateModel> {
    /**
     * Each collect wraps the downstream collector and collects upstream in the caller's coroutine.
     */
    override suspend fun collect(collector: FlowCollector<VideoCallStateModel>) = upstream.collect(LongPollEventsMapNotNullCollector(collector))
}

internal fun Flow<LongPollModels>.mapNotNull(): Flow<VideoCallStateModel> = LongPollEventsMapNotNull(this)
