/*
 * Declares the suspending video-call operations: starting, refreshing and closing a call by login,
 * changing call settings through a Video.Act value, rating or grading a stream by its id, and
 * toggling audio. Each operation returns its result wrapped in Data.
 */
package lib.repos.repositories.videocalls

import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.Video
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.videocalls.VideoCallCloseResponse
import lib.repos.services.api.models.response.videocalls.VideoCallConnectResponse
import lib.repos.services.api.models.response.videocalls.VideoCallGradeResponse
import lib.repos.services.api.models.response.videocalls.VideoCallRatingResponse

interface VideoCallsRepository {

    suspend fun start(login: String): Data<VideoCallConnectResponse>
    suspend fun update(login: String): Data<VideoCallConnectResponse>
    suspend fun close(companionLogin: String): Data<VideoCallCloseResponse>
    /**
     * Like isAudio below, this may return any BaseResponse subtype.
     */
    suspend fun setVideoCalls(action: Video.Act): Data<out BaseResponse>
    suspend fun setRating(streamId: String, level: Video.Level): Data<VideoCallRatingResponse>
    suspend fun setGrade(streamId: String, grade: Video.Grade): Data<VideoCallGradeResponse>
    suspend fun isAudio(login: String, isEnabled: Boolean): Data<out BaseResponse>

}
