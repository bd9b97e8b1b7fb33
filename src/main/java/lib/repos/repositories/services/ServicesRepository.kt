/*
 * Declares the suspend contract for long-poll, folder and Firebase operations. Most calls return
 * their response wrapped in Data, while the Firebase token is read as a nullable String and
 * written without a result.
 */
package lib.repos.repositories.services

import lib.repos.models.Data
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.longpoll.DataLongPollResponse
import lib.repos.services.api.models.response.longpoll.RegLongPollResponse
import lib.repos.services.api.models.response.others.folders.FoldersResponse

interface ServicesRepository {
    suspend fun getUrlLongPoll(): Data<RegLongPollResponse>

    suspend fun getEventLongPoll(url: String): Data<DataLongPollResponse>

    suspend fun getFoldersInfo(): Data<FoldersResponse>

    suspend fun getFirebaseToken(): String?

    suspend fun setFirebaseToken(token: String)

    suspend fun registerFirebase(): Data<String>

    suspend fun enableFirebase(token: String): Data<BaseResponse>

    /**
     * The token defaults to null, so callers may disable without passing one.
     */
    suspend fun disableFirebase(token: String? = null): Data<BaseResponse>
}
