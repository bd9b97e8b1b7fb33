/*
 * Feeds a generic paging manager with users fetched from the self repository, and forwards the
 * manager's models and errors flows and its first-load and next-page calls.
 */
package lib.logic.usecases.views

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import lib.logic.managers.data.fetch.FetchDataModel
import lib.logic.managers.data.fetch.FetchListManagerDefault
import lib.logic.managers.data.fetch.FetchListModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.constants.parameters.TypeViews
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.request.users.LookUsersRequest

class ViewsUsersUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
) : ViewsUsersUseCase {

    private val fetchManager = object : FetchListManagerDefault<ViewsUsersModel>() {

        override suspend fun fetch(item: FetchDataModel): Data<FetchListModel<ViewsUsersModel>> {
            // Each page loads the caller's own profile first; a failure there is returned as that
            // page's error before any users request is made.
            val response = when (val profileData = selfRepository.getSelfProfile()) {
                is Error -> return profileData
                is Success -> profileData.value
            }

            // typeViews is read each time a page is fetched, so changing it affects later pages;
            // item.page selects which page to request.
            return when (val usersData = selfRepository.getLookUsers(LookUsersRequest(item.page, typeViews))) {
                is Error -> usersData
                is Success -> {
                    val list = mapToViewsUsersModels(
                        profile = response,
                        users = usersData.value
                    ).orEmpty()
                    // A null data list becomes an empty page, and has_more, converted by
                    // mapToBoolean, is stored in the model alongside the list.
                    val model = FetchListModel(list, usersData.value.has_more.mapToBoolean())
                    Success(model)
                }
            }
        }
    }

    override suspend fun getModels() {
        fetchManager.getModels()
    }

    /**
     * Defaults to Mutual until a caller assigns another type.
     */
    override var typeViews = TypeViews.Mutual

    override val models = fetchManager.models

    override val errors = fetchManager.error

    override suspend fun next() {
        fetchManager.next()
    }
}
