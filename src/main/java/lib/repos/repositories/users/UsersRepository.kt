/*
 * Declares the suspending user operations the app relies on: friend feed, profiles, blocking,
 * deleting and restoring accounts, appeals, geolocation, contacts, two user searches, likes, tags
 * and extended photos. Each network-style call returns its result wrapped in Data. The
 * search-filter members form a getter and two setters for a SearchUsersRequest, so a caller can
 * read the filter, change it and run a search with it.
 */
package lib.repos.repositories.users

import lib.repos.models.Data
import lib.repos.services.api.models.request.chat.ListUsersRequest
import lib.repos.services.api.models.request.friendfeed.FriendFeedRequest
import lib.repos.services.api.models.request.users.LikeUserRequest
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.request.users.ShowExtRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.friendfeed.FriendFeedResponse
import lib.repos.services.api.models.response.others.geo.GeoLocationResponse
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.lists.ListsUserResponse
import lib.repos.services.api.models.response.user.photo.ext.ExtPhotoResponse
import lib.repos.services.api.models.response.user.search.UserResponse
import lib.repos.services.api.models.response.user.search.UsersResponse

interface UsersRepository {

    /**
     * The request defaults to null, so a caller may fetch the feed without passing any request
     * parameters.
     */
    suspend fun getFriendFeed(item: FriendFeedRequest? = null): Data<FriendFeedResponse>
    suspend fun getUserProfile(login: String): Data<UserResponse>
    suspend fun setUserBlock(login: String): Data<Unit>
    suspend fun deleteUser(login: String): Data<Unit>
    suspend fun restoreUser(login: String): Data<Unit>
    suspend fun setUserAppeal(login: String, appealId: Int): Data<Unit>
    suspend fun getGeoLocation(query: String): Data<GeoLocationResponse>
    suspend fun getContactUsers(item: ListUsersRequest): Data<ListsUserResponse>
    suspend fun searchFlikUsers(item: SearchUsersRequest): Data<UsersResponse>
    suspend fun searchLikUsers(item: SearchUsersRequest): Data<UsersResponse>
    /**
     * Takes a function that maps one SearchUsersRequest to a new one, so a caller can change a
     * single field and keep the rest. The overload below replaces the whole request instead.
     */
    suspend fun setSearchUsers(action: (SearchUsersRequest) -> SearchUsersRequest)
    suspend fun setSearchUsers(item: SearchUsersRequest)
    suspend fun getSearchUsers(): SearchUsersRequest
    /**
     * Declared as Data<out BaseResponse>, so an implementation may return any BaseResponse subtype
     * rather than one fixed response class.
     */
    suspend fun setLikes(item: LikeUserRequest): Data<out BaseResponse>
    suspend fun getTags(query: String): Data<TagsResponse>
    /**
     * The id list is nullable, so a call may pass no ids at all.
     */
    suspend fun getTopTags(items: List<Int>?): Data<TagsResponse>
    suspend fun showExtPhoto(item: ShowExtRequest): Data<ExtPhotoResponse>

}
