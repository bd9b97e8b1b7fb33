/*
 * Loads a friend feed with the caller's own profile and publishes results through two replaying
 * shared flows, one for model lists and one for errors. Each getModels call fetches both at once
 * on the injected dispatcher, maps them on success and keeps the latest good list. A failure
 * leaves that list untouched, emitting an empty list only when nothing has loaded yet.
 */
package lib.logic.usecases.friendfeed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.models.request.friendfeed.FriendFeedRequest

class FriendFeedUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository,
) : FriendFeedUseCase {
    /**
     * With replay of one and DROP_OLDEST, emit never suspends and a late collector receives only
     * the most recent list.
     */
    private val _models = MutableSharedFlow<List<FriendFeedModel>>(
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
        replay = 1,
    )
    private val _errors = MutableSharedFlow<Error>(
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
        replay = 1,
    )
    /**
     * Holds the last successfully mapped feed, replaced wholesale on each success; its emptiness
     * decides whether an error also emits an empty list.
     */
    private val items = mutableListOf<FriendFeedModel>()

    override val models: Flow<List<FriendFeedModel>> = _models.asSharedFlow()

    override val errors: Flow<Error> = _errors.asSharedFlow()

    override suspend fun getModels(item: FriendFeedRequest?) {
        withContext(dispatcher) {
            val selfProfile = async {
                selfRepository.getSelfProfile()
            }
            val friendFeed = async {
                usersRepository.getFriendFeed(item = item)
            }

            // The feed is awaited first; if it fails the profile result is never read, though
            // withContext still waits for that child to finish.
            when (val res = friendFeed.await()) {
                is Success -> {
                    val response = res.value

                    when (val self = selfProfile.await()) {
                        is Success -> {
                            val newModels = mapToFriendFeedModels(
                                self = self.value,
                                feedResponse = response,
                            ).orEmpty()
                            items.clear()
                            items += newModels
                            // toList hands collectors a copy, so a later clear of items cannot
                            // change a list they already hold.
                            _models.emit(items.toList())
                        }
                        is Error -> {
                            // Nothing loaded yet: publish an empty feed before reporting the error
                            if (items.isEmpty()) _models.emit(emptyList())
                            _errors.emit(self)
                        }
                    }
                }
                is Error -> {
                    if (items.isEmpty()) _models.emit(emptyList())
                    _errors.emit(res)
                }
            }
        }
    }
}
