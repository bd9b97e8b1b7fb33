/*
 * Declares account lifecycle calls: app authorisation for an API token, loading the profile
 * structure and constants, logon, registration, logout, deletion and OAuth token exchange. All are
 * suspend GETs returning Retrofit Response wrappers, so non-2xx statuses arrive as a Response
 * rather than as an exception.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.others.gender.GenderResponse
import lib.repos.services.api.models.response.structure.StructureResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiRegistration {

    @GET("a-gender_by_name")
    suspend fun getGender(
        @Query("name") name: String,
    ): Response<GenderResponse>

    /**
     * Every value, including timestamp and sig, is passed as a caller-built string; only sid is
     * optional and is dropped when null.
     */
    @GET("a-appauth")
    suspend fun getApiToken(
        @Query("ver") appVersion: String,
        @Query("os") osVersion: String,
        @Query("api") apiVersion: String,
        @Query("time") timestamp: String,
        @Query("scheme") scheme: String,
        @Query("sig") sig: String,
        @Query("sid") sid: String? = null,
    ): Response<BaseResponse>

    @GET("a-mapi_init")
    suspend fun getProfileStructure(): Response<StructureResponse>

    @GET("a-mapi_const")
    suspend fun getConstantsStructure(): Response<ConstantsResponse>

    /**
     * Only iphone is required; null credential or captcha fields are omitted, and entries in
     * queries are appended as extra parameters.
     */
    @GET("a-logon")
    suspend fun logonUser(
        @Query("iphone") iphone: String,
        @Query("device_id") deviceId: String? = null,
        @Query("login") login: String? = null,
        @Query("password") password: String? = null,
        @Query("capserv") captchaToken: String? = null,
        @Query("cappic") captchaCode: String? = null,
        @QueryMap queries: Map<String, String> = emptyMap(),
    ): Response<BaseResponse>

    /**
     * The first eight parameters are required; the optional ones after them are sent only when
     * non-null, and queries adds any further keys.
     */
    @GET("a-register")
    suspend fun registerUser(
        @Query("iphone") iphone: String,
        @Query("device_id") deviceId: String,
        @Query("name") name: String,
        @Query("pol") gender: Int,
        @Query("bday") day: Int,
        @Query("bmonth") month: Int,
        @Query("byear") year: Int,
        @Query("conditions") conditions: String,
        @Query("regdevid") regDeviceId: Int? = null,
        @Query("purp") purp: Int? = null,
        @Query("login") login: String? = null,
        @Query("password") password: String? = null,
        @Query("affiliate_id") affiliate: String? = null,
        @Query("orient") orientation: Int? = null,
        @Query("identity") identity: Int? = null,
        @Query("appear") appear: Int? = null,
        @Query("looksex") lookSex: Int? = null,
        @Query("country") country: Int? = null,
        @Query("region") region: Int? = null,
        @Query("city") city: Int? = null,
        @QueryMap queries: Map<String, String> = emptyMap(),
    ): Response<BaseResponse>

    /**
     * Both arguments map to the same key, so two non-null tokens produce token=a&token=b, one
     * gives a single token, and none sends no parameter.
     */
    @GET("a-logout")
    suspend fun logoutUser(
        @Query("token") token1: String? = null,
        @Query("token") token2: String? = null
    ): Response<BaseResponse>

    @GET("a-accdelreq")
    suspend fun deleteUser(
        @Query("iphone") iphone: String,
        @Query("reason") reason: String? = null,
        @Query("reason_txt") extraReason: String? = null
    ): Response<BaseResponse>

    /**
     * osys and access_token are required; user_id and email are added only when set.
     */
    @GET("a-oauth_token")
    suspend fun getOAuthToken(
        @Query("osys") osys: Int,
        @Query("access_token") token: String,
        @Query("user_id") id: String? = null,
        @Query("email") email: String? = null
    ): Response<BaseResponse>

}
