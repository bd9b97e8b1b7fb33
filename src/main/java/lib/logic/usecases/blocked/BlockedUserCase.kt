/*
 * Paged list of blocked users exposed as flows, with load, next-page, delete and unblock
 * operations.
 */
package lib.logic.usecases.blocked

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Error

interface BlockedUserCase {

    val models: Flow<List<BlockedUserModel>>
    val errors: Flow<Error>

    suspend fun getModels()
    suspend fun next()
    suspend fun delete(item: BlockedUserModel)
    suspend fun unblock(item: BlockedUserModel)
}
