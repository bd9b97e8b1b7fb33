/*
 * Declares the friend-feed contract, which streams loaded models and errors as flows.
 */
package lib.logic.usecases.friendfeed

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Error
import lib.repos.services.api.models.request.friendfeed.FriendFeedRequest

interface FriendFeedUseCase {
    val errors: Flow<Error>
    /**
     * Passing no request keeps the default null.
     */
    suspend fun getModels(item: FriendFeedRequest? = null)
    val models: Flow<List<FriendFeedModel>>
}
