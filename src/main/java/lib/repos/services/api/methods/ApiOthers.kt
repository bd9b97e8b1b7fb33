/*
 * Declares assorted lookups: folder info, geo search by name, the user's tags with tag search, add
 * and delete, and review submission, each a suspend GET returning a parsed body.
 */
package lib.repos.services.api.methods

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.others.folders.FoldersResponse
import lib.repos.services.api.models.response.others.geo.GeoLocationResponse
import lib.repos.services.api.models.response.others.tags.TagsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiOthers {

    @GET("a-mapi/gfl")
    suspend fun getFoldersInfo(): Response<FoldersResponse>

    @GET("a-geo/type-9")
    suspend fun getAllGeoLocation(
        @Query("name") query: String
    ): Response<GeoLocationResponse>

    @GET("a-getusertags")
    suspend fun getSelfTags(): Response<TagsResponse>

    /**
     * query is placed into the path after tagname-, URL-encoded by Retrofit, rather than sent as a
     * query parameter.
     */
    @GET("a-getusertags/tagsearch/tagname-{path_1}")
    suspend fun getTags(
        @Path("path_1") query: String
    ): Response<TagsResponse>

    /**
     * ids is sent as one string, so several tag IDs have to be combined into that string by the
     * caller.
     */
    @GET("a-addusertags")
    suspend fun addTags(
        @Query("space") space: Int,
        @Query("tagids") ids: String
    ): Response<TagsResponse>

    @GET("a-delusertags")
    suspend fun delTags(
        @Query("space") space: Int,
        @Query("tagids") ids: String
    ): Response<BaseResponse>

    @GET("a-review")
    suspend fun getViews(
        @Query("comment") comment: String,
        @Query("rating") rating: Int? = null
    ): Response<BaseResponse>

    @GET("a-review")
    suspend fun sendReview(
        @Query("comment") comment: String,
        @Query("rating") rating: Int? = null
    ): Response<BaseResponse>

}
