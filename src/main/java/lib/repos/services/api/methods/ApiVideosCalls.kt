/*
 * Declares the video-call endpoints as a Retrofit interface of suspend GET methods, each returning
 * a Retrofit Response. Six of the seven methods call a-videocall and choose the operation through
 * a fixed act value written into the relative URL. Retrofit appends each method's own query
 * parameters after that act value.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.videocalls.VideoCallCloseResponse
import lib.repos.services.api.models.response.videocalls.VideoCallConnectResponse
import lib.repos.services.api.models.response.videocalls.VideoCallGradeResponse
import lib.repos.services.api.models.response.videocalls.VideoCallRatingResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiVideosCalls {

    /**
     * Here act comes from the caller instead of being fixed. The reply is parsed as
     * VideoCallRatingResponse, the same type setVideoCallRating uses.
     */
    @GET("a-calloffer")
    suspend fun setVideoCallsManage(
        @Query("act") action: String
    ): Response<VideoCallRatingResponse>

    /**
     * closeVideoCall("abc") therefore requests a-videocall?act=close&login=abc.
     */
    @GET("a-videocall?act=close")
    suspend fun closeVideoCall(
        @Query("login") login: String
    ): Response<VideoCallCloseResponse>

    @GET("a-videocall?act=call")
    suspend fun startVideoCall(
        @Query("login") login: String
    ): Response<VideoCallConnectResponse>

    @GET("a-videocall?act=update")
    suspend fun updateVideoCall(
        @Query("login") login: String
    ): Response<VideoCallConnectResponse>

    @GET("a-videocall?act=audio")
    suspend fun setVideoCallAudio(
        @Query("login") login: String,
        @Query("value") value: Int
    ): Response<VideoCallConnectResponse>

    /**
     * Rating and grade both identify the call by arch_id, but they send the score under different
     * keys, level and rating, and parse different response types.
     */
    @GET("a-videocall?act=rating")
    suspend fun setVideoCallRating(
        @Query("arch_id") archId: String,
        @Query("level") level: Int
    ): Response<VideoCallRatingResponse>

    @GET("a-videocall?act=grade")
    suspend fun setVideoCallGrade(
        @Query("arch_id") archId: String,
        @Query("rating") rating: Int
    ): Response<VideoCallGradeResponse>
}
