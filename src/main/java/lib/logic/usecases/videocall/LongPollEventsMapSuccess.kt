/*
 * Keeps only Success results from a flow of long-poll Data and widens the element type to
 * TypeLongPoll.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lib.repos.models.Data
import lib.repos.models.Success
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

private class LongPollEventsMapSuccess(
    private val upstream: Flow<Data<TypeLongPoll>>,
) : Flow<Success<TypeLongPoll>> {
    /**
     * Upstream is collected through the filtering collector, and nothing runs until collect is
     * called.
     */
    override suspend fun collect(collector: FlowCollector<Success<TypeLongPoll>>) = upstream.collect(LongPollEventsMapSuccessCollector(collector))
}

internal fun <T : TypeLongPoll> Flow<Data<T>>.mapSuccess(): Flow<Success<TypeLongPoll>> = LongPollEventsMapSuccess(this)
