/*
 * Reads five "new" counters into CountModel, either once from the self profile or continuously
 * from long-poll events. Both paths default a missing counter to 0, and both pass the values to
 * CountModel in the same positional order, so changing either path's order alone would misplace
 * counters.
 */
package lib.logic.usecases.count

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.response.longpoll.types.CountsLongPollResponse

class CountUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val longPollUseCase: LongPollUseCase
) : CountUseCase {
    override suspend fun getCount(): CountModel {
        // An Error result gives CountModel() with its constructor defaults instead of failing. A
        // Success whose counts object is null gives 0 for all five counters.
        val model = when (val response = selfRepository.getSelfProfile(false)) {
            is Error -> CountModel()
            is Success -> CountModel(
                response.value.counts?.newmess ?: 0,
                response.value.counts?.lenta_new ?: 0,
                response.value.counts?.look_new ?: 0,
                response.value.counts?.like_new ?: 0,
                response.value.counts?.mutual_new ?: 0
            )
        }
        return model
    }

    override fun flowCount(): Flow<CountModel> {
        // Only successful long-poll events that carry counters are turned into models
        val flow = longPollUseCase.startLongPoll()
            .buffer()
            .transform {
                // Error results are dropped, so failures never reach collectors.
                if (it is Success) {
                    emit(it)
                }
            }
            .transform {
                // Long-poll events of any other response type are skipped.
                if (it.value is CountsLongPollResponse) {
                    emit(it.value as CountsLongPollResponse)
                }
            }
            .map {
                // A null field becomes 0. For example, like_new = null with newmess = 3 yields 3
                // in the first slot and 0 in the fourth.
                CountModel(
                    it.newmess ?: 0,
                    it.lenta_new ?: 0,
                    it.look_new ?: 0,
                    it.like_new ?: 0,
                    it.mutual_new ?: 0
                )
            }
        return flow
    }
}
