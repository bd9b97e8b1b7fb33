/*
 * Passes a Data value downstream only when it is a Success. Any other Data subtype is skipped, and
 * emit returns Unit.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector
import lib.repos.models.Data
import lib.repos.models.Success
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

internal class LongPollEventsMapSuccessCollector constructor(
    private val collector: FlowCollector<Success<TypeLongPoll>>,
) : FlowCollector<Data<TypeLongPoll>> {
    override suspend fun emit(value: Data<TypeLongPoll>): Unit = (value as? Success)?.let { collector.emit(it) } ?: Unit
}
