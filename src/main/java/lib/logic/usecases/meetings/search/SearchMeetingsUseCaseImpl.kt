/*
 * Loads pages of meeting search results. Each page starts from the stored user-search request,
 * runs the meeting search alongside the self-profile load, and maps the meetings against that
 * profile. A paging manager calls fetch for each page and exposes the results and errors. Callers
 * change the stored request with setSearchRequest, then call getModels and next.
 */
package lib.logic.usecases.meetings.search

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import lib.logic.managers.data.fetch.FetchDataModel
import lib.logic.managers.data.fetch.FetchListManagerDefault
import lib.logic.managers.data.fetch.FetchListModel
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.request.users.SearchUsersRequest

internal class SearchMeetingsUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository,
    private val meetingsRepository: MeetingsRepository,
) : SearchMeetingsUseCase {

    /**
     * Optional hook applied to every request after its page is set; when null, the request is sent
     * unchanged.
     */
    override var modify: ((SearchUsersRequest) -> SearchUsersRequest)? = null

    private val fetchManager = object : FetchListManagerDefault<SearchMeetingsModel>() {
        override suspend fun fetch(item: FetchDataModel): Data<FetchListModel<SearchMeetingsModel>> =
            withContext(dispatcher) {
                // The manager's page number replaces the stored request's page.
                val searchRequest = usersRepository.getSearchUsers().copy(
                    page = item.page
                ).let { modify?.invoke(it) ?: it }

                // The meeting search starts before the profile is awaited, so both can be in
                // flight together; if the profile step returns Empty, this result is discarded.
                val meetData = async {
                    meetingsRepository.searchMeetings(searchRequest)
                }

                // A failed profile load goes to the error flow and yields no page
                val profileData = when (val profile = async { selfRepository.getSelfProfile() }.await()) {
                    is Success -> profile.value ?: return@withContext Empty
                    is Error -> {
                        setError(profile)
                        return@withContext Empty
                    }
                }

                // A meeting Error is returned as the page result. A Success with a null value
                // yields an empty item list.
                when (val meets = meetData.await()) {
                    is Error -> meets
                    is Success -> Success(
                        FetchListModel(
                            items = meets.value?.let { profileData.mapToSearchMeetingsModel(it) }.orEmpty(),
                            hasMore = meets.value?.has_more.mapToBoolean()
                        )
                    )
                }
            }
    }

    override val models = fetchManager.models

    override val errors = fetchManager.error

    /**
     * Changes the stored request, which later fetches copy.
     */
    override suspend fun setSearchRequest(action: SearchUsersRequest.() -> SearchUsersRequest) {
        usersRepository.setSearchUsers(action)
    }

    override suspend fun getModels() {
        fetchManager.getModels()
    }

    override suspend fun next() {
        fetchManager.next()
    }
}
