/*
 * Every call runs its repository work on the injected dispatcher: withContext for one-shot calls,
 * flowOn for the tag stream. Each TagsResponse is turned into a list of TagModel by the same
 * private helper.
 */
package lib.logic.usecases.tags

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.models.response.others.tags.TagsResponse

/**
 * The user's own tags come from the self repository (cached there); search and the top list come
 * from the users repository. A response without a tag list gives Empty.
 */
internal class TagsUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository,
) : TagsUseCase {

    /**
     * flowOn moves both the upstream repository flow and this map step onto the dispatcher, while
     * the collector keeps its own context; isForceUpdate goes straight to the repository.
     */
    override suspend fun getTags(isForceUpdate: Boolean): Flow<Data<List<TagModel>>> =
        selfRepository.flowSelfTags(isForceUpdate)
            .map { data -> data.mapTo { it.toTagModelsData() } }
            .flowOn(dispatcher)

    override suspend fun search(query: String): Data<List<TagModel>> = withContext(dispatcher) {
        usersRepository.getTags(query).mapTo { it.toTagModelsData() }
    }

    /**
     * On success the result is the item that was sent, not anything read from the response; the
     * single tag becomes a request through mapToTagRequest.
     */
    override suspend fun addTag(item: TagModel): Data<TagModel> = withContext(dispatcher) {
        selfRepository.addTags(item.mapToTagRequest()).mapTo { Success(item) }
    }

    override suspend fun addTags(items: List<TagModel>): Data<Unit> = withContext(dispatcher) {
        selfRepository.addTags(items.mapToTagRequest()).toUnit()
    }

    override suspend fun delTag(item: TagModel): Data<TagModel> = withContext(dispatcher) {
        selfRepository.delTags(item.mapToTagRequest()).mapTo { Success(item) }
    }

    override suspend fun getTop(items: List<Int>?): Data<List<TagModel>> = withContext(dispatcher) {
        usersRepository.getTopTags(items).mapTo { it.toTagModelsData() }
    }

    /**
     * A null response and a response whose mapToTagModels gives null both become Empty, so callers
     * cannot tell the two apart.
     */
    private fun TagsResponse?.toTagModelsData(): Data<List<TagModel>> =
        this?.mapToTagModels()?.let { Success(it) } ?: Empty
}
