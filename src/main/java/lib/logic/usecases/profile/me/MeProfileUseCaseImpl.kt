/*
 * Loads the user's own profile by requesting the registration structure in parallel with a profile
 * flow. It maps each emitted profile with that structure into a MeProfileModel and hands the
 * result, or an error, to an update manager. Edits go through setMultipleMeModel, which asks the
 * manager to merge an item into its current model. The manager's save sends every item's value to
 * the self repository.
 */
package lib.logic.usecases.profile.me

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.managers.data.update.UpdateModelManagerDefault
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.services.api.models.request.users.MeProfileRequest

class MeProfileUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository
) : MeProfileUseCase {

    /**
     * Reads typeUpdate through the outer instance, so reassigning the use case's typeUpdate
     * changes what the manager sees.
     */
    private val updateModelManager = object : UpdateModelManagerDefault<MeProfileModel>() {
        override val typeUpdate: TypeUpdateModel
            get() = this@MeProfileUseCaseImpl.typeUpdate

        override suspend fun save(
            model: MeProfileModel,
            old: MeProfileModel?
        ): Data<MeProfileModel> {
            // Sends every value keyed by its structure key; nothing selected is sent as 0, as the
            // mapper reads a missing value
            val request = MeProfileRequest(queries = model.items.associate { it.structure.key to (it.activeValue ?: 0).toString() })
            val result = selfRepository.setMeProfile(request)
            // On success the model passed in is returned as saved, not anything from the response;
            // an error is returned unchanged.
            return when (result) {
                is Error -> result
                is Success -> Success(value = model)
            }
        }
    }

    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None

    override val updateManager: UpdateModelManager<MeProfileModel>
        get() = updateModelManager

    override fun setMultipleMeModel(item: MultipleMeModel) {
        updateManager.update {
            it.merge(item)
        }
    }

    override suspend fun getProfile(isForceUpdate: Boolean) {
        withContext(dispatcher) {
            // Started before collecting so the structure loads alongside the profile; awaiting
            // inside collect means only the first emission waits, and later ones reuse the same
            // result.
            val structureDeffer = async { registrationRepository.getStructure() }
            selfRepository.flowSelfProfile(isForceUpdate).collect { profileResult ->
                val structureResult = structureDeffer.await()
                // A structure error takes precedence over the profile result, so each emission
                // then reports that same error.
                when (structureResult) {
                    is Success -> {
                        when (profileResult) {
                            is Success -> {
                                // Null if either value is null or the mapper yields null, which is
                                // reported as BadDataFormat.
                                val model = structureResult.value?.let { s -> profileResult.value?.let { p -> mapToMeProfileModel(s, p) } }
                                if (model != null) {
                                    updateModelManager.setDefaultModel(model)
                                } else updateModelManager.setError(Error(NetworkError.BadDataFormat))
                            }
                            is Error -> updateModelManager.setError(profileResult)
                        }
                    }
                    is Error -> updateModelManager.setError(structureResult)
                }
            }
        }
    }
}
