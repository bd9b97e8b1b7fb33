/*
 * Gathers the registration config, the session and Firebase tokens and the self profile into a
 * DevModel of labelled rows plus the current and selectable API URLs. All repository work runs on
 * the injected dispatcher. setDevData rewrites only apiUrl in the stored config, so a later
 * getDevModel reports it as mainUrl.
 */
package lib.logic.usecases.dev

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import lib.logic.usecases.dev.models.DevModel
import lib.logic.usecases.dev.models.TitleDevModel
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.services.ServicesRepository
import lib.repos.services.api.models.response.user.profile.ProfileResponse

class DevUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository,
    private val servicesRepository: ServicesRepository,
) : DevUseCase {

    override suspend fun getDevModel() = withContext(dispatcher) {
        val config = registrationRepository.getConfig()
        val appToken = registrationRepository.getSid()
        val firebaseToken = servicesRepository.getFirebaseToken()
        val title = mutableListOf<TitleDevModel>()
        // Any result that is not a Success leaves self null, which drops the Login and Uid rows
        // instead of failing.
        val self = (selfRepository.getSelfProfile(false) as? Success<ProfileResponse>)?.value
        if (self != null) {
            title.add(TitleDevModel("Login", self.login ?: "-"))
            title.add(TitleDevModel("Uid", self.uid ?: "-"))
        }
        // Rows keep this order, and a missing token shows as a dash.
        title.add(TitleDevModel("App token", appToken ?: "-"))
        title.add(TitleDevModel("Firebase token", firebaseToken ?: "-"))
        title.add(TitleDevModel("Referrer", config.referrer))
        title.add(TitleDevModel("Scheme", config.scheme))
        Success(
            DevModel(
                mainUrl = config.apiUrl,
                urls = config.apiUrls,
                title = title.toList(),
            )
        )
    }

    override suspend fun setDevData(url: String) {
        withContext(dispatcher) {
            // Copies the current config so that every other field is kept.
            registrationRepository.setConfig(
                registrationRepository.getConfig().copy(
                    apiUrl = url,
                )
            )
        }
    }

    /**
     * Emits one snapshot and then completes, and each new collection builds the snapshot again.
     */
    override fun getDevModelFlow() = flow { emit(getDevModel()) }.flowOn(dispatcher)
}
