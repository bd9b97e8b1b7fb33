/*
 * Loads the blocked contacts page by page through a FetchListManagerDefault. Its fetch asks
 * UsersRepository for the Blocked folder. models and errors are the manager's own flows, and every
 * public method delegates to the manager. delete and unblock both use the manager's delete and
 * differ only in the repository call they pass.
 */
package lib.logic.usecases.blocked

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

import lib.logic.managers.data.fetch.FetchDataModel
import lib.logic.managers.data.fetch.FetchListManagerDefault
import lib.logic.managers.data.fetch.FetchListModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.Folder
import lib.repos.services.api.constants.parameters.GclType
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.request.chat.ListUsersRequest

internal class BlockedUserCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val usersRepository: UsersRepository,
) : BlockedUserCase {

    companion object {
        /**
         * Page size sent as the request limit on every fetch.
         */
        private const val ITEMS_LIMIT = 50
    }

    private val fetchManager =
        object : FetchListManagerDefault<BlockedUserModel>() {
            override suspend fun fetch(item: FetchDataModel): Data<FetchListModel<BlockedUserModel>> {
                // offset comes from the manager's FetchDataModel, so paging position is tracked
                // there, not here.
                val request = ListUsersRequest(
                    gcl = GclType.All,
                    limit = ITEMS_LIMIT,
                    offset = item.offset,
                    fid = Folder.Blocked
                )
                when (val data = usersRepository.getContactUsers(request)) {
                    is Error -> {
                        // If items are already loaded, the error is returned to the manager as the
                        // fetch result. On an empty list it goes to setError instead, and the
                        // fetch reports success with an empty page and hasMore false.
                        return if (item.size > 0) {
                            return data
                        } else {
                            setError(data)
                            Success(
                                FetchListModel(
                                    items = emptyList(),
                                    hasMore = false
                                )
                            )
                        }
                    }
                    is Success -> with(data.value) {
                        // has_more is converted with mapToBoolean to set hasMore. A null user list
                        // from the mapper becomes an empty page.
                        return Success(
                            FetchListModel(
                                items = mapToBlockedUserModels(this) ?: emptyList(),
                                hasMore = has_more.mapToBoolean()
                            )
                        )
                    }
                }
            }
        }

    override val models: Flow<List<BlockedUserModel>> = fetchManager.models
    override val errors: Flow<Error> = fetchManager.error

    override suspend fun getModels() {
        fetchManager.getModels()
    }

    override suspend fun next() {
        fetchManager.next()
    }

    override suspend fun delete(item: BlockedUserModel) {
        // The lambda makes the repository call for this login. unblock reaches the same manager
        // path with restoreUser instead of deleteUser.
        fetchManager.delete(item) {
            usersRepository.deleteUser(item.login)
        }
    }

    override suspend fun unblock(item: BlockedUserModel) {
        fetchManager.delete(item) {
            usersRepository.restoreUser(item.login)
        }
    }

}
