package lib.logic.usecases.complaints

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.models.response.structure.StructureResponse

internal class ComplaintsUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val usersRepository: UsersRepository,
) : ComplaintsUseCase {

    override suspend fun setUserBlock(login: String): Data<Unit> {
        return usersRepository.setUserBlock(login = login)
    }

    override suspend fun getAppeals(): Data<List<AppealModel>> {
        return withContext(dispatcher) {
            when (val data = registrationRepository.getStructure(isForceUpdate = false)) {
                is Error -> data
                is Success -> {
                    mapToAppealModels(data.value)
                        ?.let { Success(it) }
                        ?: Empty
                }
            }
        }
    }

    override suspend fun setAppeal(login: String, appeal: AppealModel): Data<Unit> {
        return usersRepository.setUserAppeal(
            login = login,
            appealId = appeal.id,
        )
    }
}
