/*
 * Declares the user-account calls of a Retrofit service. Each suspend method maps to one relative
 * endpoint and becomes one HTTP request once Retrofit builds an implementation. Arguments travel
 * as query parameters, path segments or multipart parts, and Retrofit leaves out any nullable
 * query argument that is null, so optional filters and profile fields are sent only when given.
 * Every method returns a Retrofit Response, so HTTP error statuses reach the caller as values to
 * check rather than as exceptions. The methods share no state and need no call order.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.friendfeed.FriendFeedResponse
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.LikesResponse
import lib.repos.services.api.models.response.user.lists.ListsUserResponse
import lib.repos.services.api.models.response.user.photo.AddPhotoResponse
import lib.repos.services.api.models.response.user.photo.AlbumPhotosResponse
import lib.repos.services.api.models.response.user.photo.DelPhotoResponse
import lib.repos.services.api.models.response.user.photo.ext.ExtPhotoResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.api.models.response.user.search.UserResponse
import lib.repos.services.api.models.response.user.search.UsersResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiUser {

    @GET("a-page")
    suspend fun getUserProfile(
        @Query("login") login: String
    ): Response<UserResponse>

    @GET("a-myprofile")
    suspend fun getSelfProfile(): Response<ProfileResponse>

    @GET("a-myalbum")
    suspend fun getPhotosProfile(): Response<AlbumPhotosResponse>

    /**
     * Shares the a-mapi endpoint with setUserBlock, deleteUser and restoreUser, which differ only
     * in which query keys they send. gcl and limit are always sent, as 0 and 50 unless overridden,
     * while offset and fid appear only when non-null. For example, getContactUsers(offset = 50)
     * requests a-mapi?gcl=0&limit=50&offset=50.
     */
    @GET("a-mapi")
    suspend fun getContactUsers(
        @Query("gcl") gcl: Int = 0,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int? = null,
        @Query("fid") fid: Int? = null
    ): Response<ListsUserResponse>

    @GET("a-likes")
    suspend fun setLikesUser(
        @Query("login") login: String,
        @Query("likes") likes: Int,
        @Query("tags") tags: String? = null
    ): Response<LikesResponse>

    /**
     * The login goes out under the blk key, giving a-mapi?blk=<login>; deleteUser and restoreUser
     * send it under del and res instead.
     */
    @GET("a-mapi")
    suspend fun setUserBlock(
        @Query("blk") login: String
    ): Response<BaseResponse>

    @GET("a-mapi")
    suspend fun deleteUser(
        @Query("del") login: String
    ): Response<BaseResponse>

    @GET("a-mapi")
    suspend fun restoreUser(
        @Query("res") login: String
    ): Response<BaseResponse>

    /**
     * All four parameters are optional. With no arguments the request is a bare a-friendfeed, and
     * each non-null value adds its own key, so shift = 1200L gives a-friendfeed?shift=1200.
     */
    @GET("a-friendfeed")
    suspend fun getFriendFeed(
        @Query("login") login: String? = null,
        @Query("self") self: Int? = null,
        @Query("shift") shift: Long? = null,
        @Query("min") min: Int? = null
    ): Response<FriendFeedResponse>

    @GET("a-status")
    suspend fun setSelfStatus(
        @Query("status") status: String
    ): Response<BaseResponse>

    @GET("a-invisible")
    suspend fun setInvisible(
        @Query("enable") enable: Int
    ): Response<BaseResponse>

    @GET("a-delfoto")
    suspend fun delPhotoProfile(
        @Query("foto") id: String
    ): Response<DelPhotoResponse>

    /**
     * login and appealId fill path segments, not query keys, so setUserAppeal("abc", 3) requests
     * a-comp/login-abc/co-3. Retrofit URL-encodes path values by default.
     */
    @GET("a-comp/login-{path_1}/co-{path_2}")
    suspend fun setUserAppeal(
        @Path("path_1") login: String,
        @Path("path_2") appealId: Int
    ): Response<BaseResponse>

    /**
     * load defaults to 1 and is sent on every call, together with the required osys and token.
     */
    @GET("a-loadextfoto")
    suspend fun loadExtPhoto(
        @Query("osys") osys: Int,
        @Query("token") token: String,
        @Query("load") load: Int = 1
    ): Response<ExtPhotoResponse>

    @GET("a-showextfoto")
    suspend fun showExtPhoto(
        @Query("login") login: String,
        @Query("osys") osys: Int
    ): Response<ExtPhotoResponse>

    @GET("a-look")
    suspend fun lookUsers(
        @Query("p") page: Int,
        @Query("time") time: Int,
        @Query("msg_filtered") filter: Int? = null
    ): Response<UsersResponse>

    @GET("a-usertagstoplist")
    suspend fun getTopTags(
        @Query("life_values") lifeValues: String? = null
    ): Response<TagsResponse>

    /**
     * The four required parameters always open the query, so searchLikUsers(1, 2, 18, 30) requests
     * a-searchlik?pol=1&spol=2&bage=18&tage=30. Each non-null optional filter is appended after
     * them in declaration order.
     */
    @GET("a-searchlik")
    suspend fun searchLikUsers(
        @Query("pol") sex: Int,
        @Query("spol") oppositeSex: Int,
        @Query("bage") fromAge: Int,
        @Query("tage") toAge: Int,
        @Query("p") page: Int? = null,
        @Query("online") online: Int? = null,
        @Query("foto") photo: Int? = null,
        @Query("country") country: Int? = null,
        @Query("region") region: Int? = null,
        @Query("city") city: Int? = null,
        @Query("next") next: Int? = null,
        @Query("gmap") gmap: Int? = null,
        @Query("proof") proof: Int? = null,
        @Query("active") active: Int? = null,
    ): Response<UsersResponse>

    /**
     * Takes the same filters as searchLikUsers except the page parameter p.
     */
    @GET("a-searchflik")
    suspend fun searchFlikUsers(
        @Query("pol") sex: Int,
        @Query("spol") oppositeSex: Int,
        @Query("bage") fromAge: Int,
        @Query("tage") toAge: Int,
        @Query("online") online: Int? = null,
        @Query("foto") photo: Int? = null,
        @Query("country") country: Int? = null,
        @Query("region") region: Int? = null,
        @Query("city") city: Int? = null,
        @Query("next") next: Int? = null,
        @Query("gmap") gmap: Int? = null,
        @Query("proof") proof: Int? = null,
        @Query("active") active: Int? = null,
    ): Response<UsersResponse>

    @GET("a-mappos")
    suspend fun setSelfLocation(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double
    ): Response<BaseResponse>

    /**
     * The named parameters and the queries map are merged into one query string, and an empty map
     * adds nothing. A key present in both is sent twice rather than replaced, so the map should
     * hold only keys that no named parameter covers.
     */
    @GET("a-edit/prof-meet")
    suspend fun saveProfileMeet(
        @Query("m_pol") sex: Int,
        @Query("m_bage") fromAge: Int? = null,
        @Query("m_tage") toAge: Int? = null,
        @Query("m_purp_new") target: Int? = null,
        @Query("m_who") who: String? = null,
        @Query("selfwr") self: String? = null,
        @Query("couple") couple: String? = null,
        @Query("m_couple") mcouple: String? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    /**
     * Every field comes through the map, so with the default empty map the request carries no
     * query at all.
     */
    @GET("a-edit/prof-filter")
    suspend fun setFilterProfile(
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    @GET("a-edit/prof-settings")
    suspend fun setSettingsProfile(
        @Query("keeponline") keepOnline: Int? = null,
        @Query("dating") dating: Int? = null,
        @Query("cloud_vision") cloudVision: Int? = null,
        @Query("hidden_age") hideAge: Int? = null,
        @Query("hidden_name") hideName: Int? = null,
        @Query("pushbegin") pushBegin: Int? = null,
        @Query("pushend") pushEnd: Int? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    /**
     * Like the other a-edit calls, this sends only non-null arguments, so setMainProfile(name =
     * "x") requests a-edit/prof-main?name=x and no other keys.
     */
    @GET("a-edit/prof-main")
    suspend fun setMainProfile(
        @Query("name") name: String? = null,
        @Query("nick") nick: String? = null,
        @Query("pol") gender: Int? = null,
        @Query("age") age: Int? = null,
        @Query("bday") birthDay: Int? = null,
        @Query("bmonth") birthMonth: Int? = null,
        @Query("byear") birthYear: Int? = null,
        @Query("country") country: Int? = null,
        @Query("region") region: Int? = null,
        @Query("city") city: Int? = null,
        @Query("orient") orientation: Int? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    @GET("a-edit/prof-me")
    suspend fun setMeProfile(
        @Query("activityo") activityo: String? = null,
        @Query("marr") married: Int? = null,
        @Query("orient") orientation: Int? = null,
        @Query("appear") appear: Int? = null,
        @Query("identity") identity: Int? = null,
        @Query("sexrole") sexrole: Int? = null,
        @Query("child") child: Int? = null,
        @Query("finpos") finpos: Int? = null,
        @Query("education") education: Int? = null,
        @Query("habit") habit: Int? = null,
        @Query("carexist") carExist: Int? = null,
        @Query("smoke") smoke: Int? = null,
        @Query("drink") drink: Int? = null,
        @Query("sport") sport: String? = null,
        @Query("pets") pets: Int? = null,
        @Query("colorscin") colorSkin: Int? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    @GET("a-edit/prof-type")
    suspend fun setTypesProfile(
        @Query("height") height: Int? = null,
        @Query("weight") weight: Int? = null,
        @Query("body") body: String? = null,
        @Query("coloreye") colorEye: String? = null,
        @Query("head") head: String? = null,
        @Query("tattoo") tattoo: String? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    @GET("a-edit/prof-sexpref")
    suspend fun setSexPrefProfile(
        @Query("orient") orientation: Int? = null,
        @QueryMap queries: Map<String, String> = emptyMap()
    ): Response<BaseResponse>

    @Multipart
    @POST("a-addfoto")
    suspend fun addPhotoProfile(
        @Part file: MultipartBody.Part,
        @Query("name") name: String,
        @Query("intim0") intim: String? = null
    ): Response<AddPhotoResponse>

    /**
     * The fixed sys=10 in the relative URL is kept, and name is appended after it, giving
     * a-addfoto_s?sys=10&name=<name>.
     */
    @Multipart
    @POST("a-addfoto_s?sys=10")
    suspend fun addPhotoProof(
        @Part file: MultipartBody.Part,
        @Query("name") name: String
    ): Response<AddPhotoResponse>
}
