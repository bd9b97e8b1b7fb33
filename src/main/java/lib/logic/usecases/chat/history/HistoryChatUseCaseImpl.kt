/*
 * Loads the contact-user history one page at a time through an anonymous FetchListManagerDefault;
 * its fetch asks UsersRepository for up to ITEMS_LIMIT users from the offset it is given. models
 * and errors expose that manager's flows unchanged. getModels loads the first page and then starts
 * one long-poll collector that reloads the list on every counts event. next and delete go through
 * the manager, and delete removes the user in the repository by login.
 */
package lib.logic.usecases.chat.history

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.mapNotNull
import lib.logic.managers.data.fetch.FetchDataModel
import lib.logic.managers.data.fetch.FetchListManagerDefault
import lib.logic.managers.data.fetch.FetchListModel
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.GclType
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.request.chat.ListUsersRequest
import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.longpoll.types.CountsLongPollResponse

internal class HistoryChatUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val usersRepository: UsersRepository,
    private val longPollUseCase: LongPollUseCase
) : HistoryChatUseCase {

    private val fetchManager =
        object : FetchListManagerDefault<HistoryChatModel>() {
            override suspend fun fetch(item: FetchDataModel): Data<FetchListModel<HistoryChatModel>> {
                val request = ListUsersRequest(
                    gcl = GclType.All,
                    limit = ITEMS_LIMIT,
                    offset = item.offset
                )
                when (val data = usersRepository.getContactUsers(request)) {
                    is Success -> {
                        return Success(
                            FetchListModel(
                                items = data.value.mapToHistoryChatModels().orEmpty(),
                                hasMore = data.value.has_more.mapToBoolean()
                            )
                        )
                    }
                    is Error -> {
                        // When items are already loaded, the error goes back to the manager. On an
                        // empty list it is reported through setError, and an empty page is
                        // returned instead.
                        if (item.size > 0) return data
                        setError(data)
                    }
                }
                // Reached only after an Error on an empty list, so hasMore is false and paging
                // stops.
                return Success(FetchListModel(emptyList(), false))
            }
        }

    /**
     * Список данных.
     */
    override val models: Flow<List<HistoryChatModel>> = fetchManager.models

    /**
     * Ошибки.
     */
    override val errors: Flow<Error> = fetchManager.error

    private val scope = CoroutineScope(dispatcher)

    private var eventsJob: Job? = null

    // The long poll is collected once, in this use case's own scope, so getModels returns.
    private fun flowEvents() {
        // Prevents a second collector when getModels runs again. A finished or cancelled job lets
        // a new one start.
        if (eventsJob?.isActive == true) return
        eventsJob = scope.launch {
            longPollUseCase.startLongPoll()
                .buffer()
                .mapNotNull { it as? Success<TypeLongPoll> }
                .mapNotNull { it.value as? CountsLongPollResponse }
                .collect {
                    // Failed results and non-counts events are dropped by the two filters; each
                    // counts event reloads the list from the start.
                    fetchManager.getModels()
                }
        }
    }

    override suspend fun getModels() {
        fetchManager.getModels()
        // launch returns at once, so getModels ends after the first page without waiting for
        // events.
        flowEvents()
    }

    override suspend fun next() {
        fetchManager.next()
    }

    override suspend fun delete(item: HistoryChatModel) {
        fetchManager.delete(item) {
            usersRepository.deleteUser(item.login)
        }
    }

    private companion object {
        const val ITEMS_LIMIT = 50
    }
}
