/*
 * Adds referrer, user agent, language and identity encoding headers to each request. It also
 * appends the stored session id as a sid query parameter.
 */
package lib.repos.managers.retrofit.interceptors

import java.io.IOException
import lib.repos.services.preferences.registration.RegistrationPreference
import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor(private val language: () -> String, private val preference: RegistrationPreference) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val r = chain.request()
        // addHeader keeps any Referer already on the request and adds another one. header replaces
        // any existing User-Agent, encoding and language values.
        val rr = chain.request().newBuilder()
            .addHeader("Referer", preference.config.referrer)
            .header("User-Agent", preference.config.userAgent)
            .header("Accept-Encoding", "identity")
            .header("Content-Language", language())
            .header("Accept-Language", language())

        // Requests tagged "nosid" are sent without the session id
        preference.sid?.let { sid ->
            if ("nosid" != r.tag())
                rr.url (r.url.newBuilder().addQueryParameter("sid", sid).build())
        }

        return chain.proceed(rr.build())
    }


}
