/*
 * Signs a user in and prepares their session. It gets an API token, either the stored one or one
 * obtained through OAuth. It then loads the user's own profile and saves a search-users request
 * built from that profile. Logon and device sign-in also fetch structure and constants and call
 * logonUser, all at the same time, before loading the profile. The other methods read or update
 * the saved registration data and registration user through RegistrationRepository.
 */
package lib.logic.usecases.registration.signin

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import lib.logic.extensions.getBetweenDaysMs
import lib.logic.extensions.isElite
import lib.logic.usecases.search.mapToSearchUserRequest
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.services.api.constants.parameters.Osys
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.registration.LogonUserRequest
import lib.repos.services.api.models.request.registration.OauthWithRequest
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.response.user.profile.ProfileResponse

internal class SignInUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository
) : SignInUseCase {
    companion object {
        private const val TAG = "SignInUseCase"
    }
    /**
     * Gets the API token first and stops at its Error before any other request starts. Structure,
     * constants and logonUser then run concurrently and are awaited in that order, so the first
     * Error among them is returned. Because coroutineScope waits for its children, an early return
     * still waits for the requests that are still running.
     */
    private suspend fun getProfileWithChecks(
        body: LogonUserRequest? = null
    ): Data<ProfileResponse?> = coroutineScope {
        val apiTokenData = registrationRepository.getApiToken()
        if (apiTokenData is Error) return@coroutineScope apiTokenData

        // the three requests run concurrently
        val logonUserCall = async { registrationRepository.logonUser(body) }
        val structureCall = async { registrationRepository.getStructure(true) }
        val constantsCall = async { registrationRepository.getConstants(true) }

        val structureData = structureCall.await()
        if (structureData is Error) return@coroutineScope structureData
        if (structureData is Success) {
            Log.d(TAG, "Structure:\n${Gson().toJson(structureData.value)}")
        }

        val constantsData = constantsCall.await()
        if (constantsData is Error) return@coroutineScope constantsData
        if (constantsData is Success) {
            Log.d(TAG, "Constants:\n${Gson().toJson(constantsData.value)}")
        }

        val logonUserData = logonUserCall.await()
        if (logonUserData is Error) return@coroutineScope logonUserData

        // The self profile is fetched only after all three requests succeed, and its Data is
        // returned unchanged.
        val selfCall = selfRepository.getSelfProfile()
        selfCall
    }

    /**
     * Shared by the OAuth sign-ins. The apiToken lambda runs on the dispatcher, and an Error from
     * it is returned as is. Unlike getProfileWithChecks, this path skips structure, constants and
     * logonUser and goes straight to the self profile.
     */
    private suspend fun login(apiToken: suspend () -> Data<String?>): Data<Unit> =
        withContext(dispatcher) {
            val apiTokenData = apiToken()
            if (apiTokenData is Error) return@withContext apiTokenData

            when (val profileData = selfRepository.getSelfProfile()) {
                is Error -> profileData
                is Success -> {
                    // Merges the fresh profile into the saved search-users request so later
                    // searches use this user's data.
                    val username = usersRepository.getSearchUsers()
                        .mapToSearchUserRequest(profileData.value)

                    usersRepository.setSearchUsers(username)
                    Success(Unit)
                }
            }
        }

    override suspend fun logon(item: LogonUserRequest?): Data<LogonModel> =
        withContext(dispatcher) {
            when (val profileData = getProfileWithChecks(item)) {
                is Error -> profileData
                is Success -> {
                    val profileResponse = profileData.value
                    val registrationData = registrationRepository.getRegistrationData()

                    val firstDay = registrationData.firstDay
                    // firstDay is stored only when none exists yet. `between` is built from the
                    // value read before this update, so on the very first logon it is null; on
                    // later logons it comes from the stored timestamp.
                    if (firstDay == null) {
                        val updatedRegistrationData = registrationData.copy(firstDay = System.currentTimeMillis())
                        registrationRepository.setRegistrationData(updatedRegistrationData)
                    }

                    val username = usersRepository.getSearchUsers()
                        .mapToSearchUserRequest(profileResponse)

                    usersRepository.setSearchUsers(username)

                    // Where the profile or a field is null, uid and country fall back to "-".
                    Success(
                        LogonModel(
                            uid = profileResponse?.uid ?: "-",
                            between = firstDay?.getBetweenDaysMs(),
                            gender = profileResponse?.sex.mapToGender(),
                            country = profileResponse?.country_n ?: "-",
                            isPremium = profileResponse.isElite
                        )
                    )
                }
            }
        }

    /**
     * Sends an OauthWithRequest tagged Osys.Google. Because the token request is wrapped in login,
     * it runs on the dispatcher, and an Error from it ends the sign-in before the profile is
     * loaded.
     */
    override suspend fun signInWithGoogle(token: String, id: String?, email: String?): Data<Unit> =
        login {
            registrationRepository.getOauthToken(
                OauthWithRequest(
                    Osys.Google,
                    token,
                    id,
                    email
                )
            )
        }

    /**
     * Same as the Google flow, with the request tagged Osys.Facebook.
     */
    override suspend fun signInWithFacebook(token: String, id: String?, email: String?): Data<Unit> =
        login {
            registrationRepository.getOauthToken(
                OauthWithRequest(
                    Osys.Facebook,
                    token,
                    id,
                    email
                )
            )
        }

    /**
     * Same as the Google flow, with the request tagged Osys.Snapchat.
     */
    override suspend fun signInWithSnapchat(
        token: String,
        id: String?,
        email: String?
    ): Data<Unit> = login {
        registrationRepository.getOauthToken(
            OauthWithRequest(
                Osys.Snapchat,
                token,
                id,
                email
            )
        )
    }

    /**
     * Device sign-in passes no body, so logonUser receives null, and only success or failure is
     * kept from the profile result.
     */
    override suspend fun signInWithDevice(): Data<Unit> =
        getProfileWithChecks().toUnit()

    override suspend fun isRegistrationFinished(): Boolean {
        val registrationData = registrationRepository.getRegistrationData()
        // A missing isFinished value counts as finished. When it is set, the data is read again
        // and only an explicit true returns true.
        if (registrationData.isFinished == null) return true

        val registrationFinishedData = registrationRepository.getRegistrationData()
        return registrationFinishedData.isFinished == true
    }

    override suspend fun getConfigPosition(): Int = withContext(dispatcher) {
        val registrationData = registrationRepository.getRegistrationData()
        registrationData.configPosition
    }

    override suspend fun setUserName(name: String): Unit = withContext(dispatcher) {
        // Falls back to a default RegistrationUserRequest when none is saved. Only the name is
        // replaced, so any other saved fields are kept.
        val user = registrationRepository.getRegistrationUser() ?: RegistrationUserRequest()
        val updatedUser = user.copy(name = name)
        registrationRepository.setRegistrationUser(updatedUser)
    }

    override suspend fun getOAuthType(): Osys? {
        // Returns null when no auth type has been stored.
        return registrationRepository.getRegistrationData().authType
    }
}
