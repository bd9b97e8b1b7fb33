/*
 * Declares a single call that sends an integer audio value to a-translationaudio and returns
 * BaseResponse.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiStreams {

    @GET("a-translationaudio")
    suspend fun setTranslationVideo(
        @Query("audio") audio: Int
    ): Response<BaseResponse>

}
