/*
 * Runs each chat API call on the injected dispatcher and turns its Retrofit response or thrown
 * exception into a Data result. Each public method builds its call inside a lambda passed to
 * handleRequest, which maps a response with mapTo and, on failure, logs and reports unexpected
 * exceptions before picking an error type. The api supplier is called inside every request, so
 * each call asks it for the ApiBase at that moment.
 */
package lib.repos.repositories.chat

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
import lib.repos.models.ErrorType
import lib.repos.models.NetworkError
import lib.repos.models.SystemError
import lib.repos.services.api.mapTo
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.request.chat.MessagesChatRequest
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.request.users.AddPhotoRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.messaging.chat.MessagesChatResponse
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse
import lib.repos.services.api.models.response.user.photo.AddPhotoResponse

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

class ChatRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase
) : ChatRepository {
    override suspend fun getMessages(item: MessagesChatRequest): Data<MessagesChatResponse> =
        withContext(dispatcher) {
            handleRequest("MessagesChatResponse") {
                api().getMessagesChat(item.login, item.limit, item.offset)
            }
    }

    override suspend fun sendMessage(item: SendChatRequest): Data<SendChatResponse> =
        withContext(dispatcher) {
            handleRequest("SendChatResponse") {
                api().sendMessageChat(item.login, item.message, item.mid, item.queries)
            }
    }

    override suspend fun setRead(login: String): Data<BaseResponse> =
        withContext(dispatcher) {
            handleRequest("BaseResponse") {
                api().setReadChat(login)
            }
    }

    override suspend fun addPhoto(item: AddPhotoRequest): Data<AddPhotoResponse> =
        withContext(dispatcher) {
            handleRequest("AddPhotoResponse") {
                val description = item.description
                // Builds a multipart part named "addfile" with item.name as the file name and
                // item.content as the body; if item.type cannot be parsed, toMediaTypeOrNull
                // yields null and the body carries no content type.
                val content = MultipartBody.Part.createFormData(
                    "addfile", item.name,
                    item.content.toRequestBody(item.type.toMediaTypeOrNull())
                )

                api().addPhotoChat(content, description)
            }
    }

    /**
     * Being inline, the request lambda runs directly inside this try, within the caller's
     * withContext block; type only labels the log and Crashlytics entries.
     */
    private inline fun <T : BaseResponse> handleRequest(type: String, request: () -> Response<T>): Data<T> =
        try {
            request().mapTo()
        } catch (e: Exception) {
            // Cancellations and missing network are expected and not reported
            if (e !is CancellationException && e !is NetworkException &&
                !(e is IOException && e.message?.contains("cancel", ignoreCase = true) == true)
            ) {
                Log.e("ApiHandler", "handleRequest($type)", e)
                FirebaseCrashlytics.getInstance().log("Type: $type; Error: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // NetworkException is matched first, so it maps to NoNetwork. A SocketTimeoutException
            // is still reported above and then maps to Timeout. An IOException whose message
            // contains "cancel" is not reported but falls through to NetworkError.Unknown carrying
            // that message.
            val error: ErrorType.Common = when (e) {
                is NetworkException -> SystemError.NoNetwork
                is SocketTimeoutException -> SystemError.Timeout
                is UnknownHostException -> SystemError.UnknownHost
                else -> NetworkError.Unknown(message = e.message)
            }
            // The package name is spelled out because a bare Error would resolve to Kotlin's
            // built-in Error type.
            lib.repos.models.Error(error)
        }
}
