/*
 * Contract for getting Instagram photo lists as ManagerPhotoUserModel data in three ways: by
 * exchanging a token request, by login, or for the self profile.
 */
package lib.logic.usecases.instagram

import lib.logic.usecases.photo.manager.ManagerPhotoUserModel
import lib.repos.models.Data
import lib.repos.services.instagram.models.request.TokenRequest

interface AuthInstagramUseCase {
    suspend fun getToken(item: TokenRequest): Data<List<ManagerPhotoUserModel>>
    suspend fun getPhoto(login: String): Data<List<ManagerPhotoUserModel>>
    suspend fun getSelf(): Data<List<ManagerPhotoUserModel>>

}
