/*
 * Exposes search results and errors as separate flows; callers change the search request by
 * passing a function that maps the current request to a new one.
 */
package lib.logic.usecases.meetings.search

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Error
import lib.repos.services.api.models.request.users.SearchUsersRequest

interface SearchMeetingsUseCase {

    val errors: Flow<Error>

    val models: Flow<List<SearchMeetingsModel>>

    var modify: ((SearchUsersRequest) -> SearchUsersRequest)?

    suspend fun getModels()

    suspend fun setSearchRequest(action: (SearchUsersRequest) -> SearchUsersRequest)

    suspend fun next()
}
