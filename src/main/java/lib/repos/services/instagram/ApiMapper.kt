/*
 * Maps Retrofit responses and Data results to Data values, logging each Error that mapTo produces.
 * mapTo turns a successful body into Success or Empty, and a failed status into an Error whose
 * NetworkError is chosen by status code. mapNull converts a Data's value and treats a null result
 * as BadDataFormat.
 */
package lib.repos.services.instagram

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.services.instagram.models.response.BaseResponse

import retrofit2.Response

private const val TAG = "InstagramMappers"

fun <A: BaseResponse, B> Data<out A>.mapNull(action: (A) -> B?): Data<B> {
    return mapTo {
        val result = action(it)
        if (result != null) {
            Success(result)
        } else {
            Error(NetworkError.BadDataFormat)
        }
    }
}

fun <T: BaseResponse> Response<T>.mapTo(): Data<T> {
    val item = if (isSuccessful) {
        when (val response = body()) {
            null -> Empty
            else -> Success(response)
        }
    } else {
        // Status codes 400, 401, 403 and 404 get fixed kinds; any other status reads the error
        // body as JSON for its own code and message.
        val type = when (code()) {
            400 -> NetworkError.BadRequest
            401 -> NetworkError.Unauthorized
            403 -> NetworkError.Forbidden
            404 -> NetworkError.NotFound
            else -> {
                val errorResponse = errorBody()?.string()?.let {
                    try {
                        Gson().fromJson<BaseResponse>(it, object : TypeToken<BaseResponse>() {}.type)
                    } catch (ignore: Exception) {
                       null
                    }
                }
                // If the error body is missing or not parsable JSON, the HTTP status and reason
                // phrase are used instead, so a 500 with a plain-text body gives Unknown(500,
                // message()).
                if (errorResponse != null) {
                    NetworkError.Unknown(errorResponse.code, errorResponse.error_message)
                } else {
                    NetworkError.Unknown(code(), message())
                }
            }
        }
        Error(type)
    }
    logError(this, item)
    return item
}

private fun <T> logError(response: Response<T>, item: Data<out T>) {
    // Only Error results are logged; Success and Empty return without output.
    if (item !is Error) return
    Log.e(TAG, "---------------------------------------------")
    Log.e(TAG, "Method: ${response.raw() ?: "-"}")
    val type = item.type
    Log.e(TAG, "Type: $type")
    if (type is NetworkError) {
        Log.e(TAG, "Details: ${type.code} - ${type.message}")
    }
}
