/*
 * Declares sign-in by device or by a Google, Facebook or Snapchat token. Each token call takes an
 * optional id and email and returns Data of Unit. Logon yields Data of LogonModel, and its request
 * also defaults to null.
 */
package lib.logic.usecases.registration.signin

import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.Osys
import lib.repos.services.api.models.request.registration.LogonUserRequest

interface SignInUseCase {
    suspend fun isRegistrationFinished(): Boolean
    /**
     * The nullable return means callers must handle having no OAuth type.
     */
    suspend fun getOAuthType(): Osys?
    suspend fun signInWithDevice(): Data<Unit>
    suspend fun signInWithGoogle(token: String, id: String? = null, email: String? = null): Data<Unit>
    suspend fun signInWithFacebook(token: String, id: String? = null, email: String? = null): Data<Unit>
    suspend fun signInWithSnapchat(token: String, id: String? = null, email: String? = null): Data<Unit>
    suspend fun logon(item: LogonUserRequest? = null): Data<LogonModel>
    suspend fun setUserName(name: String)
    suspend fun getConfigPosition(): Int
}
