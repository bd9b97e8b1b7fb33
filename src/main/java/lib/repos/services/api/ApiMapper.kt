/*
 * Converts Retrofit responses into Data values. Response.mapTo sorts each reply into Success,
 * Empty or Error by HTTP status and by the errno field of the body, and it turns a nonzero errno
 * into a typed ApiError. It logs every Error it produces. mapNull then lets a caller take a field
 * out of a result and treat a null field as a bad data format.
 */
package lib.repos.services.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.response.base.BaseResponse
import retrofit2.Response

private const val TAG = "ApiMappers"

/**
 * If action returns null, the result is Error(NetworkError.BadDataFormat) rather than a Success
 * that holds null.
 */
fun <A : BaseResponse, B> Data<out A>.mapNull(
    action: (A) -> B?
): Data<B> {
    return mapTo {
        val result = action(it)
        if (result != null) {
            Success(result)
        } else {
            Error(NetworkError.BadDataFormat)
        }
    }
}

fun <T : BaseResponse> Response<T>.mapTo(): Data<T> {
    val data = when {
        // isSuccessful covers only 2xx codes, so a 304 reply reaches the status table below.
        isSuccessful -> {
            val body = body()
            when {
                body == null -> Empty
                // A 2xx reply can still fail: any errno other than 0 becomes an ApiError through
                // handleInternalErrors.
                body.errno != 0 -> body.handleInternalErrors()
                else -> Success(body)
            }
        }

        else -> {
            val error = when (code()) {
                304 -> NetworkError.NotModified
                400 -> NetworkError.BadRequest
                401 -> NetworkError.Unauthorized
                403 -> NetworkError.Forbidden
                404 -> NetworkError.NotFound

                else -> {
                    // For any other code, the error body is read as a BaseResponse. For example, a
                    // 500 reply whose body holds errno 10 yields NetworkError.Unknown(10, error),
                    // not ApiError.ServerError, because handleInternalErrors is not applied here.
                    errorBody()
                        ?.string()
                        ?.let { string ->

                            val model = runCatching<BaseResponse> {
                                val type = object : TypeToken<BaseResponse>() {}.type
                                Gson().fromJson(string.toString(), type)
                            }.getOrNull()
                            model?.let {
                                NetworkError.Unknown(model.errno, model.error)
                            }
                        } ?: NetworkError.Unknown(code(), message())
                }
            }
            Error(error)
        }
    }

    logError(this, data)

    return data
}

private fun <T> logError(
    original: Response<T>,
    item: Data<out T>
) {
    fun log(message: String) {
        Log.e(TAG, message)
    }
    // Only Error values are logged. Details appear only for NetworkError types, so an ApiError
    // logs its type alone.
    if (item is Error) {
        log("---------------------------------------------")
        log("Method: ${original.raw() ?: "-"}")
        log("Type: ${item.type}")
        if (item.type is NetworkError) {
            log("Details: ${item.type.code} - ${item.type.message}")
        }
    }
}

private fun <T : BaseResponse> T.handleInternalErrors(): Data<T> {
    val domainError = when (errno) {
        1 -> ApiError.AuthRequired(error) //Необходима авторизация
        2 -> ApiError.NotFound(
            detail?.sess,
            error
        ) //Не найдено
        3 -> ApiError.IncorrectParams(error) //Неправильные параметры
        4 -> ApiError.UserExist(error) //Такой пользователь уже существует
        6 -> ApiError.ConfirmRequired(error) //Необходимо подтверждение пользователя
        7 -> ApiError.InvalidAttempts(error) //Превышено количество попыток
        8 -> ApiError.PremiumRequired(error) //Необходимо оплатить премиум
        10 -> ApiError.ServerError(error) //Ошибка сервера
        11 -> ApiError.BadData(error) //Некорректные данные
        1000 -> ApiError.WorksOnServer(error) //Работы на сервере
        15 -> ApiError.RequestTimeout(error) //Таймаут запроса
        16 -> {
            // A captcha needs both the picture and the server field. If either one is null, the
            // errno falls through to Unknown, like any unlisted code such as 5 or 9.
            if (detail?.cappic != null && detail.capserv != null) //Ввод капчи
                ApiError.Captcha(detail.cappic, detail.capserv)
            else
                ApiError.Unknown(errno, error)
        }
        17 -> ApiError.LowBalance(error) //Низкий баланс
        18 -> ApiError.PermissionDenied(error) //Нет доступа к операции
        else -> ApiError.Unknown(errno, error)
    }
    return Error(domainError)
}
