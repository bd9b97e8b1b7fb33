/*
 * Declares long-polling and push calls: getUrlLongPoll fetches a registration, getDataLongPolling
 * requests a caller-supplied URL, and two calls enable or disable push for a token.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.longpoll.DataLongPollResponse
import lib.repos.services.api.models.response.longpoll.RegLongPollResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag
import retrofit2.http.Url

interface ApiServices {

    @GET
    suspend fun getDataLongPolling(
        @Tag tag: Any,
        @Url url: String
    ): Response<DataLongPollResponse>

    @GET("a-lpollreg")
    suspend fun getUrlLongPoll(): Response<RegLongPollResponse>

    @GET("a-pushenable?type=1")
    suspend fun enableFirebase(
        @Query("token") token: String
    ): Response<BaseResponse>

    @GET("a-pushdisable")
    suspend fun disableFirebase(
        @Query("token") token: String
    ): Response<BaseResponse>

}
