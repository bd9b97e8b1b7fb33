/*
 * Sends the user's activity, together with the merged language and query parameters, to the
 * profile endpoint and turns any failure into an Error value. On success it patches the cached
 * self profile to match what was sent. The Data result is returned unchanged in either case.
 */
package lib.repos.repositories.self

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.models.SystemError
import lib.repos.services.api.mapTo
import lib.repos.services.api.models.request.users.MeProfileRequest
import lib.repos.services.api.models.response.base.BaseResponse

internal suspend fun SelfRepositoryImpl.setMeProfileOnSelf(item: MeProfileRequest): Data<BaseResponse> {
    // Queries are added after languages, so on a duplicate key the query value wins.
    val map = item.languages.toMutableMap().apply {
        putAll(item.queries)
    }

    val data: Data<BaseResponse> = try {
        api().setMeProfile(
            activityo = item.activity,
            queries = map
        ).mapTo()
    } catch (e: Exception) {
        // Cancellations and missing network are expected and not reported
        if (e !is CancellationException && e !is NetworkException &&
            !(e is IOException && e.message?.contains("cancel", ignoreCase = true) == true)
        ) {
            Log.e("ApiHandler", "handleRequest(BaseResponse)", e)
            FirebaseCrashlytics.getInstance().log("Type: BaseResponse; Error: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Every caught exception becomes an Error; unrecognised ones keep only their message as
        // NetworkError.Unknown.
        Error(
            when (e) {
                is NetworkException -> SystemError.NoNetwork
                is SocketTimeoutException -> SystemError.Timeout
                is UnknownHostException -> SystemError.UnknownHost
                else -> NetworkError.Unknown(message = e.message)
            }
        )
    }

    when (data) {
        is Error -> {}
        is Success -> {
            // Only a profile that is already cached gets patched: a null profile, blocks or me
            // stays null. A null activity keeps the old one, and slang maps non-numeric language
            // values to 0, e.g. "2"→2, "en"→0.
            selfPreference.selfProfile = selfPreference.selfProfile?.let { selfProfile ->
                selfProfile.copy(
                    blocks = selfProfile.blocks?.copy(
                        me = selfProfile.blocks.me?.copy(
                            activityo = item.activity ?: selfProfile.blocks.me.activityo,
                            slang = item.languages.mapValues { it.value.toIntOrNull() ?: 0 }
                        )
                    )
                )
            }
        }
    }

    return data
}
