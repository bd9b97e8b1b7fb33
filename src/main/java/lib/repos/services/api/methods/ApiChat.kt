/*
 * Declares the chat calls: three GET requests to the same a-mapi endpoint, told apart by which
 * query key carries the login, plus a multipart photo upload.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.messaging.chat.MessagesChatResponse
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse
import lib.repos.services.api.models.response.user.photo.AddPhotoResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiChat {

    /**
     * limit defaults to 50 and a null offset leaves that parameter out, so a default call sends
     * only gmh and limit=50.
     */
    @GET("a-mapi")
    suspend fun getMessagesChat(
        @Query("gmh") login: String,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int? = null,
    ): Response<MessagesChatResponse>

    /**
     * Entries in queries are appended as extra parameters, and the empty default adds none; a null
     * mid is omitted.
     */
    @GET("a-mapi")
    suspend fun sendMessageChat(
        @Query("snd") login: String,
        @Query("msg") message: String,
        @Query("mid") mid: String? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<SendChatResponse>

    @GET("a-mapi")
    suspend fun setReadChat(
        @Query("srd") login: String
    ): Response<BaseResponse>

    @Multipart
    @POST("a-addfoto_s?sys=4")
    suspend fun addPhotoChat(
        @Part file: MultipartBody.Part,
        @Query("name") name: String
    ): Response<AddPhotoResponse>

}
