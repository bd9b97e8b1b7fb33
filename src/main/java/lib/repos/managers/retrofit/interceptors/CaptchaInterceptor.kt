/*
 * Adds the stored captcha values to every outgoing request as the cappic and capserv query
 * parameters.
 */
package lib.repos.managers.retrofit.interceptors

import lib.repos.services.preferences.registration.RegistrationPreference
import okhttp3.Interceptor
import okhttp3.Response

internal class CaptchaInterceptor(private val preference: RegistrationPreference) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val r = chain.request()
        // A new URL is built only when captchaCode and captchaServ are both non-null. If either is
        // null, the let chain returns null and the elvis sends r unchanged.
        val request = preference.let { temp ->
            temp.captchaCode?.let { cappic ->
                temp.captchaServ?.let { capserv ->
                    r.newBuilder()
                        .url(
                            r.url.newBuilder()
                                .addQueryParameter("cappic", cappic)
                                .addQueryParameter("capserv", capserv)
                                .build()
                        )
                        .build()
                }
            }
        } ?: r

        return chain.proceed(request)
    }

}
