/*
 * Loads the language structure and the user's own profile in parallel, merges them into
 * LanguageModel entries and caches them in a mutex-guarded list. Callers then toggle cached
 * entries and send the cached list back as a profile update. getLanguages must run first to fill
 * the cache: before that, setLanguage returns an empty list and setLanguages returns Empty. All
 * work runs on the injected dispatcher.
 */
package lib.logic.usecases.language

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.request.users.MeProfileRequest

class LanguagesUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository
) : LanguagesUseCase {

    /**
     * Guards items, because all three methods may run concurrently and each one reads or rewrites
     * the list.
     */
    private val mutex = Mutex()
    private val items = mutableListOf<LanguageModel>()

    override suspend fun getLanguages(): Data<List<LanguageModel>> = withContext(dispatcher) {
        val languagesStructureAsync = async {
            registrationRepository.getStructure()
        }

        val selfProfileAsync = async {
            selfRepository.getSelfProfile()
        }

        // The profile is awaited first, so if both requests fail, the profile Error is the one
        // returned.
        val selfUserLanguages = when (val selfProfileData = selfProfileAsync.await()) {
            is Error -> {
                return@withContext selfProfileData
            }

            is Success -> {
                selfProfileData.value.blocks?.me
            }
        }

        val languages = when (val languagesData = languagesStructureAsync.await()) {
            is Error -> {
                return@withContext languagesData
            }

            is Success -> {
                languagesData.value
            }
        }

        // A null mapping result returns Empty and leaves the cached items as they were.
        val languagesModels = mapToLanguageModels(languages, selfUserLanguages) ?: return@withContext Empty

        // The whole cache is replaced, so reloading discards any earlier toggles.
        mutex.withLock {
            items.clear()
            items.addAll(languagesModels)
        }

        Success(languagesModels)
    }

    override suspend fun setLanguage(item: LanguageModel): Data<List<LanguageModel>> = withContext(dispatcher) {
        mutex.withLock {
            // Toggle the checked state of the matching language, if present
            val index = items.indexOf(item)
            if (index >= 0) {
                val selected = items[index]
                items[index] = selected.copy(isChecked = !selected.isChecked)
            }
            Success(items.toList())
        }
    }

    override suspend fun setLanguages(): Data<Unit> = withContext(dispatcher) {
        // Copying under the lock lets the network call below run without holding the mutex.
        val list = mutex.withLock {
            items.toList()
        }

        if (list.isEmpty()) return@withContext Empty

        val languagesMap = list.mapToLanguageMap()

        val response = selfRepository.setMeProfile(
            item = MeProfileRequest(
                languages = languagesMap,
            ),
        )

        response.toUnit()
    }
}
