/*
 * An OkHttp interceptor that retries a picture request on configured fallback hosts when the first
 * attempt fails with a listed network error or a 5xx status. intercept sends the original request
 * through handleRequest. That method turns the listed network exceptions into a null response,
 * reports them to Crashlytics and analytics, and passes each one to a callback so intercept can
 * keep the latest cause. If a fallback gives a 2xx response, that response is returned. Otherwise
 * the original response is returned, or the last cause is thrown when there was no response.
 */
package lib.logic.managers.okhttp.interceptors

import android.net.Uri
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import lib.logic.usecases.analytics.ActionAnalyticsModel
import lib.logic.usecases.analytics.AnalyticsUseCase
import lib.repos.services.api.Config
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class PicsFallbacksInterceptor(
    private val config: Config,
    private val analyticsUseCase: AnalyticsUseCase,
) : Interceptor {
    companion object {
        // логирование
        private val TAG = PicsFallbacksInterceptor::class.simpleName
        private const val ACTION_KEY = "fallback_pics_error"

        private const val HTTP_SERVER_ERROR = 500
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response? = null
        // Holds the exception thrown when no response is ever obtained; each failed attempt
        // overwrites it, so the latest error wins.
        var cause: Exception = IOException("Wrong response state $response")

        val request = chain.request()

        val requestPath = request.url.encodedPath

        response = handleRequest(chain, request) { cause = it }

        // Both a null result (a listed network error) and codes of 500 and above count as
        // failures; 4xx responses go back unchanged.
        if (response == null || response.code >= HTTP_SERVER_ERROR) {
            // Retry the same path on each fallback host until one succeeds
            config.fallbacksPics?.forEach { host ->
                try {
                    Uri.parse(host)
                        ?.let {
                            // Entries with no host or scheme, or with the original request's host,
                            // are skipped; return@forEach moves on to the next entry.
                            val hostName = it.host ?: return@forEach
                            val scheme = it.scheme ?: return@forEach

                            if (hostName == request.url.host)
                                return@forEach

                            // Only the scheme and host change: the path and query stay the same,
                            // and request.newBuilder keeps the method, headers and body.
                            val url = request.url.newBuilder()
                                .scheme(scheme)
                                .host(hostName)
                                .encodedPath(requestPath)
                                .build()

                            val newRequest = request.newBuilder()
                                .url(url)
                                .build()

                            val tmpResponse = handleRequest(chain, newRequest) { cause = it } ?: return@forEach

                            // A fallback that answers with a non-2xx status is passed over. For
                            // example, if the original gives 503, the first fallback 502 and the
                            // second 200, the second fallback's response is returned.
                            if (tmpResponse.isSuccessful) {
                                return tmpResponse
                            }
                        }
                } catch (e: Exception) {
                    // Any exception from one fallback is recorded and the loop goes on. This
                    // includes the IOExceptions that handleRequest rethrows.
                    cause = e
                    Log.e(TAG, "intercept($host)", e)
                }
            }
        }

        // When every fallback fails, the original response is returned even with a 5xx code; the
        // cause is thrown only when the original attempt gave no response.
        return response ?: throw cause
    }

    private fun handleRequest(
        chain: Interceptor.Chain,
        request: Request,
        onError: (IOException) -> Unit,
    ): Response? {
        var response: Response? = null

        try {
            response = chain.proceed(request)
        } catch (e: IOException) {
            // Only these network errors are turned into a null result; any other IOException
            // propagates, and if it comes from the first attempt it leaves intercept uncaught.
            when (e) {
                is SocketTimeoutException,
                is UnknownHostException,
                is SSLException,
                is SSLPeerUnverifiedException,
                is SSLHandshakeException,
                -> {
                    onError(e)

                    Log.e(TAG, "handleRequest(${request.url})", e)

                    FirebaseCrashlytics.getInstance().log("Url: ${request.url}; Error: ${e.localizedMessage}")
                    FirebaseCrashlytics.getInstance().recordException(e)

                    val action = ActionAnalyticsModel.Fallbacks(
                        ACTION_KEY,
                        request.url.toString(),
                        error = "Error text: ${e.localizedMessage}"
                    )

                    analyticsUseCase.logFirebase(action)
                }

                else -> {
                    throw e
                }
            }
        }

        // 5xx responses are still returned to the caller; this step only reports them to
        // analytics.
        response?.let {
            if (it.code >= HTTP_SERVER_ERROR) {
                val action = ActionAnalyticsModel.Fallbacks(
                    ACTION_KEY,
                    request.url.toString(),
                    error = "Error code: ${it.code}"
                )

                analyticsUseCase.logFirebase(action)
            }
        }

        return response
    }
}
