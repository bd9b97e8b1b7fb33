/*
 * Builds up a registration draft from the user's answers, then submits it and refreshes the user's
 * own profile. Each setter reads the stored draft or data model, copies it with one change and
 * writes it back through updateRegistrationUser or updateRegistrationData. Gender lookup, position
 * and finish flag are written from jobs launched in a private scope, each new call cancelling the
 * previous job of its kind. registerUser sends the draft, pushes activity and status to the self
 * repository, force-reloads the profile, then stores the first day and search settings.
 */
package lib.logic.usecases.registration.registry

import android.app.Application
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.random.Random
import lib.logic.extensions.getDate
import lib.logic.usecases.search.mapToSearchUserRequest
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.RegistrationDataModel
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Purpose
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.request.users.MeProfileRequest

internal class RegistryUserUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository
) : RegistryUserUseCase {

    /**
     * Built on the injected dispatcher with no parent job, so launched jobs outlive the suspend
     * call that started them and are stopped only through the job fields below.
     */
    private val scope = CoroutineScope(dispatcher)

    /**
     * Holds the latest name-based gender lookup, so a lookup for an earlier name is cancelled
     * instead of running on beside the newer one.
     */
    private var genderJob: Job? = null

    /**
     * Holds the job launched by setFinish.
     */
    private var photoJob: Job? = null

    private var positionJob: Job? = null

    /**
     * Read-modify-write of the user draft: with nothing stored, setLogin("a") saves a default
     * RegistrationUserRequest whose login is "a".
     */
    private suspend fun updateRegistrationUser(action: RegistrationUserRequest.() -> RegistrationUserRequest) {
        val data = registrationRepository.getRegistrationUser() ?: RegistrationUserRequest()
        val nextData = action(data)
        registrationRepository.setRegistrationUser(nextData)
    }

    /**
     * Unlike the user variant there is no fallback here, because getRegistrationData returns a
     * model that is copied directly.
     */
    private suspend fun updateRegistrationData(action: RegistrationDataModel.() -> RegistrationDataModel) {
        val data = registrationRepository.getRegistrationData()
        val nextData = action(data)
        registrationRepository.setRegistrationData(nextData)
    }

    /**
     * Returns at once without suspending; the placeholder and the lookup result are written later
     * by genderJob.
     */
    private fun setGender(name: String) {
        genderJob?.cancel()
        genderJob = scope.launch {
            // Random placeholder until the name-based lookup answers
            updateRegistrationUser {
                val genderHint = if (Random.nextBoolean()) Gender.Man else Gender.Woman
                copy(gender = genderHint, isSureGender = false)
            }
            // A failed lookup leaves the random placeholder in place with isSureGender false, so a
            // gender is always set once this job runs past the first update.
            when (val data = registrationRepository.getGender(name)) {
                is Error -> Unit
                is Success -> {
                    // Both values are read through the nullable payload, so the mappers get null
                    // when the response carries no value.
                    val gender = data.value?.gender.mapToGender()
                    val isSureGender = data.value?.sure.mapToBoolean()
                    updateRegistrationUser {
                        copy(gender = gender, isSureGender = isSureGender)
                    }
                }
            }
        }
    }

    /**
     * The random fallback is not saved, so with no stored gender two calls may return different
     * values.
     */
    override suspend fun getGender(): Gender {
        val data = registrationRepository.getRegistrationUser()
        return data?.gender ?: if (Random.nextBoolean()) Gender.Man else Gender.Woman
    }

    override suspend fun setOppositeGender(item: Gender) {
        updateRegistrationUser {
            copy(oppositeGender = item)
        }
    }

    override suspend fun setLogin(item: String) {
        updateRegistrationUser { copy(login = item) }
    }

    override suspend fun setName(item: String) {
        updateRegistrationUser { copy(name = item) }
    }

    /**
     * The name is stored before this returns, but the gender arrives later from the background
     * lookup.
     */
    override suspend fun setNameGender(item: String) {
        setName(item = item)
        setGender(name = item)
    }

    override suspend fun getName(): String {
        val data = registrationRepository.getRegistrationUser()
        // A missing name comes back as an empty string.
        return data?.name ?: ""
    }

    override suspend fun setMessage(item: String) {
        updateRegistrationUser { copy(status = item) }
    }

    override suspend fun setActivity(item: String) {
        updateRegistrationUser { copy(activity = item) }
    }

    override suspend fun setPurpose(item: Purpose) {
        updateRegistrationUser { copy(purpose = item) }
    }

    /**
     * The stored birthday is the date derived by getDate, not the Birthday value itself.
     */
    override suspend fun setBirthday(item: Birthday) {
        val date = item.getDate()
        updateRegistrationUser { copy(birthday = date) }
    }

    override suspend fun setGender(item: Gender) {
        updateRegistrationUser { copy(gender = item) }
    }

    override suspend fun setConditions(item: Boolean) {
        updateRegistrationUser { copy(conditions = item) }
    }

    override suspend fun setMatch(items: List<Int>) {
        // Match goes into the registration data model, not into the request that registerUser
        // sends.
        updateRegistrationData { copy(match = items) }
    }

    override suspend fun setOrientation(item: Int) {
        updateRegistrationUser { copy(orientation = item) }
    }

    override suspend fun setIdentity(item: Int) {
        updateRegistrationUser { copy(identity = item) }
    }

    override suspend fun setAppear(item: Int) {
        updateRegistrationUser { copy(appear = item) }
    }

    override suspend fun setLocation(country: Int, region: Int, city: Int) {
        updateRegistrationUser {
            copy(
                countryCode = country, regionCode = region, cityCode = city
            )
        }
    }

    override suspend fun isRegDeviceId(isValue: Boolean) {
        updateRegistrationUser { copy(isRegDeviceId = isValue) }
    }

    /**
     * The request comes from the argument, else the stored draft, else an empty default request.
     */
    override suspend fun registerUser(item: RegistrationUserRequest?): Data<RegistryModel> {
        return withContext(dispatcher) {
            // Read before sending, so firstDay is later copied onto this snapshot.
            val registrationData = registrationRepository.getRegistrationData()
            val data = item ?: registrationRepository.getRegistrationUser() ?: RegistrationUserRequest()
            // An Error is returned unchanged; any other result continues the flow.
            when (val errorOrSuccess = registrationRepository.registerUser(data)) {
                is Error -> errorOrSuccess
                else -> {
                    // Only non-null activity and status are pushed, and the results of these calls
                    // are not checked.
                    data.activity?.let { selfRepository.setMeProfile(MeProfileRequest(activity = it)) }
                    data.status?.let { selfRepository.setStatusProfile(status = it) }
                    // A forced reload, so the profile describes the account that was just
                    // registered.
                    when (val selfErrorOrSuccess = selfRepository.getSelfProfile(isForceUpdate = true)) {
                        is Error -> selfErrorOrSuccess
                        is Success -> {
                            // firstDay is the wall-clock time in epoch milliseconds at which
                            // registration succeeded.
                            val date = System.currentTimeMillis()
                            val nextRegistrationData = registrationData.copy(firstDay = date)
                            registrationRepository.setRegistrationData(nextRegistrationData)
                            val searchUserData = selfErrorOrSuccess.value?.mapToSearchUserRequest()
                            searchUserData?.let { usersRepository.setSearchUsers(item = it) }
                            // A missing uid or country_n becomes "-" in the returned model.
                            val value = RegistryModel(
                                uid = selfErrorOrSuccess.value?.uid ?: "-",
                                gender = selfErrorOrSuccess.value?.sex.mapToGender(),
                                country = selfErrorOrSuccess.value?.country_n ?: "-"
                            )
                            Success(value = value)
                        }
                    }
                }
            }
        }
    }

    /**
     * runBlocking blocks the calling thread until the repository read finishes; no draft or a null
     * flag yields false.
     */
    override fun isSureGender(): Boolean {
        return runBlocking {
            val registrationUser = registrationRepository.getRegistrationUser()
            registrationUser?.isSureGender ?: false
        }
    }

    /**
     * Returns before the write happens; a newer call cancels the job still pending from an older
     * one.
     */
    override fun setPosition(position: Int) {
        positionJob?.cancel()
        positionJob = scope.launch {
            updateRegistrationData {
                copy(configPosition = position)
            }
        }
    }

    /**
     * Same pattern as setPosition, tracked through photoJob.
     */
    override fun setFinish(isFinish: Boolean) {
        photoJob?.cancel()
        photoJob = scope.launch {
            updateRegistrationData {
                copy(isFinished = isFinish)
            }
        }
    }
}
