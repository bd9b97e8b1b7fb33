/*
 * Declares suspend operations for configuration, tokens, stored registration values and account
 * actions, so every call must run inside a coroutine. Config, sid, registration data and
 * registration user each pair a setter with a getter. Calls returning Data cover tokens,
 * constants, structure, gender and account changes, while the stored-value getters return plain or
 * nullable values.
 */
package lib.repos.repositories.registration

import lib.repos.models.Data
import lib.repos.models.RegistrationDataModel
import lib.repos.services.api.Config
import lib.repos.services.api.models.request.registration.CaptchaRequest
import lib.repos.services.api.models.request.registration.LogonUserRequest
import lib.repos.services.api.models.request.registration.OauthWithRequest
import lib.repos.services.api.models.request.registration.ReasonDeleteRequest
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.others.gender.GenderResponse
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.instagram.models.request.TokenRequest
import lib.repos.services.instagram.models.response.TokenResponse

interface RegistrationRepository {
    suspend fun getConfig(): Config
    suspend fun setConfig(item: Config)
    /**
     * A bare call passes isForceUpdate = true, the opposite of the false default on getConstants
     * and getStructure.
     */
    suspend fun getApiToken(isForceUpdate: Boolean = true): Data<String>
    suspend fun setSid(value: String)
    /**
     * Returns String?, so callers must handle null here, unlike getRegistrationData, which is
     * declared non-null.
     */
    suspend fun getSid(): String?
    suspend fun setRegistrationData(item: RegistrationDataModel)
    suspend fun getRegistrationData(): RegistrationDataModel
    suspend fun setCaptcha(item: CaptchaRequest)
    suspend fun setRegistrationUser(item: RegistrationUserRequest)
    /**
     * Nullable, unlike the non-null getConfig and getRegistrationData.
     */
    suspend fun getRegistrationUser(): RegistrationUserRequest?
    suspend fun getOauthToken(item: OauthWithRequest): Data<String>
    suspend fun registerUser(item: RegistrationUserRequest): Data<Unit>
    /**
     * The item here and in deleteSelf both default to null, so logonUser() and deleteSelf() are
     * valid calls with no request.
     */
    suspend fun logonUser(item: LogonUserRequest? = null): Data<Unit>
    suspend fun deleteSelf(item: ReasonDeleteRequest? = null): Data<Unit>
    suspend fun getConstants(isForceUpdate: Boolean = false): Data<ConstantsResponse>
    suspend fun getStructure(isForceUpdate: Boolean = false): Data<StructureResponse>
    suspend fun getInstagramToken(item: TokenRequest): Data<TokenResponse>
    suspend fun getGender(name: String): Data<GenderResponse>
    suspend fun logout(): Data<Unit>
}
