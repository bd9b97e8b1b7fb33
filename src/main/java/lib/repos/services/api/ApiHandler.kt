/*
 * Runs a request block and turns any thrown Exception into an Error value, so the caller receives
 * a Data result instead of an exception. Unexpected failures are also logged and sent to
 * Crashlytics.
 */
package lib.repos.services.api

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.SystemError
import lib.repos.services.api.models.response.base.BaseResponse
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * PublishedApi lets the public inline handleRequest read this internal tag after it has been
 * inlined into other modules.
 */
@PublishedApi
internal const val HANDLER_TAG = "ApiHandler"

inline fun <reified T : BaseResponse> handleRequest(
    action: () -> Data<T>
): Data<T> {
    return try {
        action()
    } catch (e: Exception) {
        // IO errors caused by a cancelled call are not reported
        val skipLog = if (e is IOException) e.message?.contains("cancel", ignoreCase = true) == true else false
        if (!skipLog && e !is CancellationException && e !is NetworkException) {
            // Because T is reified, the logged type is the real response class name.
            val type = T::class.java.simpleName
            Log.e(HANDLER_TAG, "handleRequest($type)", e)
            with(FirebaseCrashlytics.getInstance()) {
                log("Type: $type; Error: ${e.localizedMessage}")
                recordException(e)
            }
        }
        // NetworkException is matched first. Timeouts and unknown hosts each get their own
        // SystemError, and any other exception keeps only its message.
        Error(
            when (e) {
                is NetworkException -> SystemError.NoNetwork
                is SocketTimeoutException -> SystemError.Timeout
                is UnknownHostException -> SystemError.UnknownHost
                else -> NetworkError.Unknown(message = e.message)
            }
        )
    }
}
