/*
 * Wraps the rest of the chain so that an exception thrown there is logged, reported to Crashlytics
 * and then rethrown. Cancellations and offline errors pass through without being reported.
 */
package lib.repos.managers.retrofit.interceptors

import android.app.Application
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.util.concurrent.CancellationException
import lib.repos.managers.retrofit.NetworkException
import okhttp3.Interceptor
import okhttp3.Response

class ErrorsInterceptor(private val app: Application) : Interceptor {

    companion object {
        private const val TAG = "ErrorsInterceptor"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: Exception) {
            // Cancellations and offline errors are rethrown without being reported
            if (e is CancellationException || e is NetworkException || e is IOException &&
                e.message?.contains("cancel", true) == true) throw e
            val url = chain.request().url
            Log.e(TAG, "intercept(${chain.request().url})", e)
            // The Crashlytics log holds only the scheme, host and encoded path, so query strings
            // are left out of it. The Log.e call above prints the whole URL.
            FirebaseCrashlytics.getInstance().log("Url: ${url.scheme}://${url.host}${url.encodedPath}; Error: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)

            throw e
        }
    }
}
