/*
 * Sends the invisibility flag to the server through handleRequest and, only on Success, writes the
 * converted flag into the cached self profile before returning the server result.
 */
package lib.repos.repositories.self

import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.handleRequest
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.base.BaseResponse

suspend fun SelfRepositoryImpl.setVisibilityRequest(isInvisible: Boolean): Data<BaseResponse> {
    val invisible = isInvisible.mapToBoolean()
    val result = handleRequest {
        api().setInvisible(invisible).mapTo()
    }
    // Keep the cached profile in sync with the visibility the server accepted
    when (result) {
        is Error -> Unit
        is Success -> selfPreference.selfProfile = selfPreference.selfProfile?.copy(invisible = invisible)
    }
    // The same result is returned on both branches, and a null cached profile stays null.
    return result
}
