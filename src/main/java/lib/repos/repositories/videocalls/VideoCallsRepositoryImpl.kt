/*
 * Wraps each video call endpoint in a suspending call that switches to the injected dispatcher,
 * fetches an ApiBase from the provider, and maps the raw reply with mapTo. Every request goes
 * through handleRequest, so exceptions come back as Error results instead of being thrown.
 * handleRequest also decides which failures are logged to Crashlytics and which error type the
 * caller sees. Only setVideoCalls has a side effect: on Success it rewrites the is_video_call flag
 * of the cached self profile in SelfPreference.
 */
package lib.repos.repositories.videocalls

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.models.SystemError
import lib.repos.services.api.constants.parameters.Video
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.videocalls.VideoCallCloseResponse
import lib.repos.services.api.models.response.videocalls.VideoCallConnectResponse
import lib.repos.services.api.models.response.videocalls.VideoCallGradeResponse
import lib.repos.services.api.models.response.videocalls.VideoCallRatingResponse
import lib.repos.services.preferences.self.SelfPreference

/**
 * The api lambda is invoked again on every request, so each call uses whatever ApiBase the
 * provider returns at that moment.
 */
class VideoCallsRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase,
    private val selfPreference: SelfPreference
) : VideoCallsRepository {

    override suspend fun start(login: String): Data<VideoCallConnectResponse> {
        return withContext(dispatcher) {
            // The string argument is used only as a label in the log line and the Crashlytics
            // message when the request fails.
            handleRequest("VideoCallConnectResponse") {
                api().startVideoCall(login).mapTo()
            }
        }
    }

    override suspend fun update(login: String): Data<VideoCallConnectResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallConnectResponse") {
                api().updateVideoCall(login).mapTo()
            }
        }
    }

    override suspend fun close(companionLogin: String): Data<VideoCallCloseResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallCloseResponse") {
                api().closeVideoCall(companionLogin).mapTo()
            }
        }
    }

    override suspend fun isAudio(
        login: String,
        isEnabled: Boolean
    ): Data<BaseResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallConnectResponse") {
                api().setVideoCallAudio(
                    login = login,
                    value = isEnabled.mapToBoolean()
                ).mapTo()
            }
        }
    }

    override suspend fun setGrade(streamId: String, grade: Video.Grade): Data<VideoCallGradeResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallGradeResponse") {
                // The stream id is sent to the API under the archId parameter name.
                api().setVideoCallGrade(archId = streamId, rating = grade.value).mapTo()
            }
        }
    }

    override suspend fun setRating(streamId: String, level: Video.Level): Data<VideoCallRatingResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallRatingResponse") {
                api().setVideoCallRating(archId = streamId, level = level.value).mapTo()
            }
        }
    }

    override suspend fun setVideoCalls(action: Video.Act): Data<BaseResponse> {
        return withContext(dispatcher) {
            handleRequest("VideoCallRatingResponse") {
                api().setVideoCallsManage(action = action.value).mapTo()
            }.also {
                // An Error result leaves the stored profile untouched, so the local flag changes
                // only after the server accepts the action.
                when (it) {
                    is Error -> {}
                    is Success -> {
                        // This when is used as a value with no else branch, so the compiler
                        // requires every Video.Act value to be listed; adding a value means
                        // deciding here whether it enables calls.
                        val isEnabled = when (action) {
                            Video.Act.Add, Video.Act.Agree -> true
                            Video.Act.Del, Video.Act.Taboo -> false
                        }
                        // If no profile is cached, the safe call yields null and null is written
                        // back, so nothing is created.
                        selfPreference.selfProfile = selfPreference.selfProfile?.copy(
                            is_video_call = isEnabled.mapToBoolean()
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs the request; unexpected failures are logged and reported, and every
     * exception is turned into an error result.
     */
    private inline fun <T> handleRequest(typeName: String, request: () -> Data<T>): Data<T> {
        // Because Exception is caught, coroutine cancellation inside the request also ends up as
        // an Error result rather than propagating to the caller.
        return try {
            request()
        } catch (e: Exception) {
            // Failures in this group are expected and are not reported. For example, an
            // IOException with the message "Canceled" matches because the check ignores case.
            val isCancelled = e is CancellationException ||
                e is NetworkException ||
                (e is IOException && e.message?.contains("cancel", ignoreCase = true) == true)
            if (!isCancelled) {
                Log.e("ApiHandler", "handleRequest($typeName)", e)
                FirebaseCrashlytics.getInstance().log("Type: $typeName; Error: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Mapping is separate from reporting. An UnknownHostException is still logged to
            // Crashlytics, and the caller receives SystemError.UnknownHost; any unlisted exception
            // carries its message in NetworkError.Unknown.
            val errorType: ErrorType = when (e) {
                is NetworkException -> SystemError.NoNetwork
                is SocketTimeoutException -> SystemError.Timeout
                is UnknownHostException -> SystemError.UnknownHost
                else -> NetworkError.Unknown(message = e.message)
            }
            Error(errorType)
        }
    }
}
