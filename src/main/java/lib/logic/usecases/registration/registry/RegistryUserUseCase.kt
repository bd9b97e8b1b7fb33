/*
 * Declares the registration flow as one use case. Each setter takes a single answer, such as
 * gender, birthday, purpose, location, name or login. The answers end in registerUser, which
 * returns its result as a Data wrapping a RegistryModel. Most methods are suspend functions;
 * isSureGender, setFinish and setPosition are not.
 */
package lib.logic.usecases.registration.registry

import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Purpose
import lib.repos.services.api.models.request.registration.RegistrationUserRequest

interface RegistryUserUseCase {
    @Throws(InterruptedException::class)
    fun isSureGender(): Boolean
    suspend fun isRegDeviceId(isValue: Boolean)
    suspend fun setGender(item: Gender)
    suspend fun setOppositeGender(item: Gender)
    suspend fun setNameGender(item: String)
    suspend fun setMatch(items: List<Int>)
    suspend fun setAppear(item: Int)
    suspend fun setActivity(item: String)
    suspend fun setOrientation(item: Int)
    suspend fun setIdentity(item: Int)
    suspend fun setBirthday(item: Birthday)
    suspend fun setPurpose(item: Purpose)
    /**
     * Location arrives as three integer codes, not names.
     */
    suspend fun setLocation(country: Int, region: Int, city: Int)
    suspend fun setName(item: String)
    suspend fun setLogin(item: String)
    suspend fun setMessage(item: String)
    suspend fun setConditions(item: Boolean)
    /**
     * The request defaults to null, so callers may call this without building one.
     */
    suspend fun registerUser(item: RegistrationUserRequest? = null): Data<RegistryModel>
    suspend fun getName(): String
    suspend fun getGender(): Gender
    fun setFinish(isFinish: Boolean)
    fun setPosition(position: Int)
}
