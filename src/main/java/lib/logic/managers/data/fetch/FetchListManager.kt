/*
 * Contract for a list exposed as a Flow of models alongside an error Flow, where fetch returns one
 * page as Data of FetchListModel for a FetchDataModel and the add and delete variants take a
 * suspend action.
 */
package lib.logic.managers.data.fetch

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success

interface FetchListManager<T> {
    val models: Flow<List<T>>
    /**
     * Holds the last error passed to setError.
     */
    val error: Flow<Error?>

    suspend fun next(item: T? = null)
    suspend fun next(index: Int)
    fun mapper(items: List<T>): List<T>
    suspend fun fetch(item: FetchDataModel): Data<FetchListModel<T>>
    suspend fun getModels()
    suspend fun setError(item: Error)
    suspend fun set(items: List<T>)
    suspend fun set(action: (List<T>) -> List<T>)
    suspend fun map(action: (T) -> T)
    /**
     * The default action does no work and returns Success(Unit), so callers with nothing else to
     * run can omit it.
     */
    fun add(item: T, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun add(items: List<T>, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun addFirst(item: T, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun addFirst(items: List<T>, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun delete(index: Int, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun delete(item: T, action: suspend () -> Data<Unit> = { Success(Unit) })
    fun delete(items: List<T>, action: suspend () -> Data<Unit> = { Success(Unit) })
    suspend fun clear()
}
