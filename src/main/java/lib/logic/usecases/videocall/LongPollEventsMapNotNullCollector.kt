/*
 * Forwards the item of each VideoCall long-poll model to the wrapped collector. Other models and
 * null items are dropped without emitting anything.
 */
package lib.logic.usecases.videocall

import kotlinx.coroutines.flow.FlowCollector
import lib.logic.usecases.longpoll.models.LongPollModels
import lib.logic.usecases.videocall.models.VideoCallStateModel

internal class LongPollEventsMapNotNullCollector constructor(
    private val collector: FlowCollector<VideoCallStateModel>,
) : FlowCollector<LongPollModels> {
    override suspend fun emit(value: LongPollModels): Unit = (value as? LongPollModels.VideoCall)?.item?.let { collector.emit(it) } ?: Unit
}
