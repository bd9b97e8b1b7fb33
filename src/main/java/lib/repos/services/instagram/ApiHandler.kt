/*
 * Runs a Retrofit call and turns its outcome into Data, passing a returned Response through mapTo
 * and turning any thrown exception into an Error.
 */
package lib.repos.services.instagram

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.SystemError
import lib.repos.services.instagram.models.response.BaseResponse

import retrofit2.Response

inline fun <T: BaseResponse> handleRequest(action: () -> Response<T>): Data<T> {
    return try {
        val response = action()
        return response.mapTo()
    } catch (e: Exception) {
        // Connection failures map to SystemError kinds; any other exception becomes
        // NetworkError.Unknown carrying the exception's message.
        val type = when(e) {
            is NetworkException -> SystemError.NoNetwork
            is SocketTimeoutException -> SystemError.Timeout
            is UnknownHostException -> SystemError.UnknownHost
            else -> NetworkError.Unknown(message = e.message)
        }
        Error(type)
    }
}
