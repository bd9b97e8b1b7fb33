/*
 * Runs the remote calls for long-poll registration, long-poll events, push token enable and
 * disable, and folder info as suspend functions that return Data results instead of throwing. Each
 * network method runs on the injected dispatcher, gets an ApiBase from the api provider on every
 * call, and maps the response with mapTo. Any exception is passed to logRequestError and turned
 * into an Error. The messaging token lives in ServicesPreference: enableFirebase stores it only
 * after a Success, and disableFirebase falls back to the stored token.
 */
package lib.repos.repositories.services

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.models.SystemError
import lib.repos.services.api.mapTo
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.longpoll.DataLongPollResponse
import lib.repos.services.api.models.response.longpoll.RegLongPollResponse
import lib.repos.services.api.models.response.others.folders.FoldersResponse
import lib.repos.services.preferences.services.ServicesPreference

class ServicesRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase,
    private val servicesPreference: ServicesPreference
) : ServicesRepository {
    override suspend fun getUrlLongPoll(): Data<RegLongPollResponse> = withContext(dispatcher) {
        try {
            api().getUrlLongPoll().mapTo()
        } catch (error: Exception) {
            logRequestError("RegLongPollResponse", error)
            // NetworkException becomes NoNetwork, socket timeouts and unresolved hosts get their
            // own SystemError, and any other exception becomes NetworkError.Unknown with the
            // exception message, which may be null.
            Error(
                when (error) {
                    is NetworkException -> SystemError.NoNetwork
                    is SocketTimeoutException -> SystemError.Timeout
                    is UnknownHostException -> SystemError.UnknownHost
                    else -> NetworkError.Unknown(message = error.message)
                }
            )
        }
    }

    override suspend fun getEventLongPoll(url: String): Data<DataLongPollResponse> =
        withContext(dispatcher) {
            try {
                api().getDataLongPolling("nosid", url).mapTo()
            } catch (error: Exception) {
                logRequestError("DataLongPollResponse", error)
                Error(
                    when (error) {
                        is NetworkException -> SystemError.NoNetwork
                        is SocketTimeoutException -> SystemError.Timeout
                        is UnknownHostException -> SystemError.UnknownHost
                        else -> NetworkError.Unknown(message = error.message)
                    }
                )
            }
        }

    /**
     * Not moved onto the dispatcher; it turns the token Task's callbacks into a single result.
     * Each listener checks isActive so that no callback resumes a continuation that is already
     * cancelled or resumed. A cancelled Task yields Empty, and a failed Task yields Error wrapping
     * the throwable as Unhandled.
     */
    override suspend fun registerFirebase(): Data<String> = suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener {
                if (cont.isActive) cont.resume(Success(it))
            }
            .addOnCanceledListener {
                if (cont.isActive) cont.resume(Empty)
            }
            .addOnFailureListener {
                if (cont.isActive) cont.resume(Error(ErrorType.Unhandled(it)))
            }
    }

    override suspend fun enableFirebase(token: String): Data<BaseResponse> =
        withContext(dispatcher) {
            try {
                api().enableFirebase(token = token).mapTo()
            } catch (error: Exception) {
                logRequestError("BaseResponse", error)
                Error(
                    when (error) {
                        is NetworkException -> SystemError.NoNetwork
                        is SocketTimeoutException -> SystemError.Timeout
                        is UnknownHostException -> SystemError.UnknownHost
                        else -> NetworkError.Unknown(message = error.message)
                    }
                )
            }.also {
                // Only a Success stores the token, so an Error leaves the previously stored token
                // in place for disableFirebase to use.
                if (it is Success) {
                    servicesPreference.firebaseMessagingToken = token
                }
            }
        }

    override suspend fun disableFirebase(token: String?): Data<BaseResponse> =
        withContext(dispatcher) {
            // A token passed in takes precedence over the stored one. If both are null, Empty is
            // returned with no network call. Example: disableFirebase(null) after a successful
            // enableFirebase("abc") sends "abc".
            val fcmToken = token ?: servicesPreference.firebaseMessagingToken ?: return@withContext Empty

            try {
                api().disableFirebase(token = fcmToken).mapTo()
            } catch (error: Exception) {
                logRequestError("BaseResponse", error)
                Error(
                    when (error) {
                        is NetworkException -> SystemError.NoNetwork
                        is SocketTimeoutException -> SystemError.Timeout
                        is UnknownHostException -> SystemError.UnknownHost
                        else -> NetworkError.Unknown(message = error.message)
                    }
                )
            }
        }

    /**
     * Writes only the local preference and does not contact the server, unlike enableFirebase.
     */
    override suspend fun setFirebaseToken(token: String) = withContext(dispatcher) {
        servicesPreference.firebaseMessagingToken = token
    }

    override suspend fun getFirebaseToken(): String? = withContext(dispatcher) {
        servicesPreference.firebaseMessagingToken
    }

    override suspend fun getFoldersInfo(): Data<FoldersResponse> = withContext(dispatcher) {
        try {
            api().getFoldersInfo().mapTo()
        } catch (error: Exception) {
            logRequestError("FoldersResponse", error)
            Error(
                when (error) {
                    is NetworkException -> SystemError.NoNetwork
                    is SocketTimeoutException -> SystemError.Timeout
                    is UnknownHostException -> SystemError.UnknownHost
                    else -> NetworkError.Unknown(message = error.message)
                }
            )
        }
    }

    // Cancellations and missing network are expected and not reported
    private fun logRequestError(typeName: String, error: Exception) {
        // The java.util.concurrent CancellationException is the class that coroutine cancellation
        // throws, so a cancelled caller is filtered out here.
        if (error is CancellationException || error is NetworkException) return
        // An IOException whose message contains "cancel" in any letter case, such as "Canceled",
        // counts as a cancellation and is skipped. A null message does not match, so that error is
        // reported.
        if (error is IOException && error.message?.contains("cancel", ignoreCase = true) == true) return
        // Reported errors go to logcat and also to Crashlytics, first as a log line with the
        // response type name and then as a recorded non-fatal exception.
        Log.e("ApiHandler", "handleRequest($typeName)", error)
        FirebaseCrashlytics.getInstance().log("Type: $typeName; Error: ${error.localizedMessage}")
        FirebaseCrashlytics.getInstance().recordException(error)
    }
}
