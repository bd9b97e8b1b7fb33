/*
 * Fails each request at once with NetworkException when the device is offline, before anything
 * goes down the chain.
 */
package lib.repos.managers.retrofit.interceptors

import android.content.Context
import lib.repos.extensions.isOnline
import lib.repos.managers.retrofit.NetworkException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!context.isOnline()) throw NetworkException()
        return chain.proceed(chain.request())
    }
}
