/*
 * Loads the user's privacy settings and saves the user's edits to them. A registration structure
 * is fetched once and combined with each emission of the self-profile flow. The mapped model is
 * handed to the update manager as its default, and callers change it through copy-based updates.
 * Saving sends the filter queries and, when it has changed, the visibility flag in parallel, and
 * reports the profile error first. The manager's typeUpdate getter reads this class's var on every
 * access, so reassigning it takes effect immediately.
 */
package lib.logic.usecases.profile.privacy

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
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
import lib.repos.services.api.models.request.users.FilterProfileRequest

class PrivacyProfileUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository) : PrivacyProfileUseCase {

    /**
     * Read live by the update manager's typeUpdate getter below, not copied into it.
     */
    override var typeUpdate: TypeUpdateModel = TypeUpdateModel.None

    override val updateManager: UpdateModelManager<PrivacyProfileModel> =
        object : UpdateModelManagerDefault<PrivacyProfileModel>() {
            override val typeUpdate: TypeUpdateModel
                get() = this@PrivacyProfileUseCaseImpl.typeUpdate

            override suspend fun save(
                model: PrivacyProfileModel,
                old: PrivacyProfileModel?
            ): Data<PrivacyProfileModel> = withContext(dispatcher) {
                // Starts at once alongside the visibility request; each item maps its key to
                // activeValue as a string, e.g. activeValue true becomes "true".
                val saveProfileDeffer = async {
                    selfRepository.setFilterProfile(
                        item = FilterProfileRequest(
                            queries = model
                                .privacyItems
                                .associate { it.key to it.activeValue.toString() }
                        )
                    ).toUnit()
                }

                // Visibility is only sent when it differs from the previous model
                val saveVisibility = async {
                    if (old == null || model.isInvisible != old.isInvisible)
                        selfRepository.setVisibility(model.isInvisible).toUnit()
                    else
                        Success(Unit)
                }

                // Both requests are awaited before either result is checked, so a failed profile
                // save never cancels or skips the visibility request.
                val resultProfile = saveProfileDeffer.await()
                val resultVisibility = saveVisibility.await()

                // When both fail, the profile error is returned and the visibility error is
                // dropped.
                if (resultProfile is Error) return@withContext resultProfile
                if (resultVisibility is Error) return@withContext resultVisibility

                Success(model)
            }
        }

    override suspend fun getPrivacy(isForceUpdate: Boolean) {
        withContext(dispatcher) {
            // Fetched once and shared by every profile emission; each await returns the same
            // completed result.
            val structureDeffer = async {
                registrationRepository.getStructure()
            }

            selfRepository.flowSelfProfile(isForceUpdate).collect { result ->
                val structure = structureDeffer.await().let { data ->
                    when (data) {
                        is Success -> data.value
                        is Error -> {
                            // A structure error is reported again on every emission and skips that
                            // emission, while collection of the flow continues.
                            updateManager.setError(data)
                            return@collect
                        }
                    }
                }
                // Null when the structure is null, the profile value is null, or the mapping
                // returns null.
                val profileModel = when (result) {
                    is Success -> structure?.let { s -> result.value?.let { mapToPrivacyProfileModel(structure = s, profile = it) } }
                    is Error -> {
                        updateManager.setError(result)
                        return@collect
                    }
                }
                // A missing structure or profile is reported as a bad data format error rather
                // than ignored.
                if (profileModel == null) {
                    updateManager.setError(Error(NetworkError.BadDataFormat))
                    return@collect
                }
                // Each successful emission replaces the default model.
                updateManager.setDefaultModel(profileModel)
            }
        }
    }

    override suspend fun switchInvisible() {
        updateManager.update { data ->
            data.copy(isInvisible = !data.isInvisible)
        }
    }

    override fun setPrivacy(item: PrivacyItemModel) {
        // Replaces every item whose key matches; if none matches, the list stays the same.
        updateManager.update { data ->
            data.copy(
                privacyItems = data.privacyItems.map { current ->
                    if (current.key == item.key)
                        item
                    else current
                }
            )
        }
    }
}
