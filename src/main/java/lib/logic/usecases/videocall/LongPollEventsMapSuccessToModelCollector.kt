/*
 * Converts each successful long-poll payload with mapTypeLongPoolToModel and emits the result.
 * When the mapping returns null, nothing is emitted and the value is dropped.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.longpoll.mapTypeLongPoolToModel
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.repos.models.Success
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

internal class LongPollEventsMapSuccessToModelCollector constructor(
    private val collector: FlowCollector<LongPollModels>,
) : FlowCollector<Success<TypeLongPoll>> {
    override suspend fun emit(value: Success<TypeLongPoll>): Unit = value.value.mapTypeLongPoolToModel()?.let { collector.emit(it) } ?: Unit
}
