/*
 * Contract for starting and stopping a shared long-poll event stream and for injecting items into
 * it.
 */
package lib.logic.usecases.longpoll

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Data
import lib.repos.services.api.models.response.longpoll.TypeLongPoll

interface LongPollUseCase {

    fun startLongPoll(): Flow<Data<TypeLongPoll>>
    fun stopLongPoll()

    fun emit(item: TypeLongPoll)
}
