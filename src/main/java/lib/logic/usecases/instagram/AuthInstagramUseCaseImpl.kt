/*
 * Fetches Instagram photo lists on an injected dispatcher and maps them to ManagerPhotoUserModel
 * lists. getSelf looks up the self profile's login and then takes the same users-repository path
 * as getPhoto. getToken exchanges a TokenRequest for an access token and loads photos through the
 * self repository. A repository Error is returned unchanged, and a missing login or token gives
 * Empty.
 */
package lib.logic.usecases.instagram

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.logic.usecases.photo.manager.ManagerPhotoUserModel
import lib.logic.usecases.photo.manager.mapToManagerPhotoUserModels
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.Osys
import lib.repos.services.api.models.request.users.LoadExtRequest
import lib.repos.services.api.models.request.users.ShowExtRequest
import lib.repos.services.instagram.models.request.TokenRequest

internal class AuthInstagramUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository
) : AuthInstagramUseCase {

    /**
     * withContext runs the repository calls on the injected dispatcher and suspends the caller
     * until the Data result is ready.
     */
    override suspend fun getSelf(): Data<List<ManagerPhotoUserModel>> = withContext(dispatcher) {
        when (val self = selfRepository.getSelfProfile()) {
            is Error -> return@withContext self
            is Success -> {
                // If the profile value or its login is null, the method returns Empty before any
                // photo request is made.
                val login = self.value?.login ?: return@withContext Empty
                val loadExtPhoto = ShowExtRequest(login, Osys.Instagram)
                // orEmpty turns a null mapping into a Success with an empty list, so callers can
                // tell "no photos" apart from the Empty returned for a missing login.
                return@withContext when (val photoResult = usersRepository.showExtPhoto(loadExtPhoto)) {
                    is Error -> photoResult
                    is Success -> Success(photoResult.value.mapToManagerPhotoUserModels().orEmpty())
                }
            }
        }
    }

    /**
     * No check is made on login, so an empty string goes into the request as it is.
     */
    override suspend fun getPhoto(login: String): Data<List<ManagerPhotoUserModel>> =
        withContext(dispatcher) {
            val loadExtPhoto = ShowExtRequest(login, Osys.Instagram)
            return@withContext when (val photoResult = usersRepository.showExtPhoto(loadExtPhoto)) {
                is Error -> photoResult
                is Success -> Success(photoResult.value.mapToManagerPhotoUserModels().orEmpty())
            }
        }

    override suspend fun getToken(item: TokenRequest): Data<List<ManagerPhotoUserModel>> =
        withContext(dispatcher) {
            return@withContext when (val tokenResult = registrationRepository.getInstagramToken(item)) {
                is Error -> tokenResult
                is Success -> {
                    // A null access token returns Empty without calling loadExtPhoto.
                    val loadExtPhoto = LoadExtRequest(Osys.Instagram, tokenResult.value?.access_token ?: return@withContext Empty)
                    when (val photoResult = selfRepository.loadExtPhoto(loadExtPhoto)) {
                        is Error -> photoResult
                        is Success -> Success(photoResult.value.mapToManagerPhotoUserModels().orEmpty())
                    }
                }
            }
        }
}
