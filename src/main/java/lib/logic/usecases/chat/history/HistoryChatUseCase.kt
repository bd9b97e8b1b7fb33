/*
 * Contract for loading, deleting and paging history chats, with results arriving through the
 * models and errors flows.
 */
package lib.logic.usecases.chat.history

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Error

interface HistoryChatUseCase {
    val models: Flow<List<HistoryChatModel>>
    val errors: Flow<Error>

    suspend fun getModels()

    suspend fun delete(item: HistoryChatModel)

    suspend fun next()
}
