/*
 * Declares the Retrofit call that trades an OAuth authorization code for an Instagram access
 * token, sent as a form-encoded POST and returned as a TokenResponse.
 */
package lib.repos.services.instagram.methods

import lib.repos.services.instagram.models.response.TokenResponse

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiInstagram {

    /**
     * Each argument becomes one form field named by the companion keys; grand is sent under
     * grant_type.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    suspend fun getToken(
            @Field(KEY_CLIENT_ID) clientId: String,
            @Field(KEY_SECRET) secret: String,
            @Field(KEY_GRAND) grand: String,
            @Field(KEY_REDIRECT_URL) redirectUrl: String,
            @Field(KEY_CODE) code: String
    ): Response<TokenResponse>

    companion object {
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_SECRET = "client_secret"
        private const val KEY_GRAND = "grant_type"
        private const val KEY_REDIRECT_URL = "redirect_uri"
        private const val KEY_CODE = "code"

        private const val KEY_TYPE = "response_type"
        private const val VALUE_TYPE = "code"
        private const val KEY_SCOPE = "scope"

        // Host that the relative path oauth/access_token resolves against when this is used as the
        // Retrofit base URL.
        const val URL = "https://api.instagram.com"
    }

}
