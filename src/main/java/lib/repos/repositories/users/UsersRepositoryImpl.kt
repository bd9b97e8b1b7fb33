/*
 * Wraps the users API and the stored user-search filter behind suspend methods that each switch to
 * the injected dispatcher before doing any work. Every network call goes through handleRequest,
 * which turns a Retrofit response into Data or turns any thrown exception into an Error result.
 * The search filter is read from and written to UsersPreference; the lambda overload of
 * setSearchUsers reads the filter, transforms it and writes it back. Block, appeal, delete and
 * restore calls keep only success or failure by converting their result with toUnit.
 */
package lib.repos.repositories.users

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.NetworkError
import lib.repos.models.SystemError
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.mappers.mapToLikes
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.request.chat.ListUsersRequest
import lib.repos.services.api.models.request.friendfeed.FriendFeedRequest
import lib.repos.services.api.models.request.users.LikeUserRequest
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.request.users.ShowExtRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.friendfeed.FriendFeedResponse
import lib.repos.services.api.models.response.others.geo.GeoLocationResponse
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.LikesResponse
import lib.repos.services.api.models.response.user.lists.ListsUserResponse
import lib.repos.services.api.models.response.user.photo.ext.ExtPhotoResponse
import lib.repos.services.api.models.response.user.search.UserResponse
import lib.repos.services.api.models.response.user.search.UsersResponse
import lib.repos.services.preferences.users.UsersPreference

import retrofit2.Response

/**
 * Runs an API request and maps its response; failures become an error result,
 * and unexpected ones (not cancellations or missing network) are logged and reported.
 */
private inline fun <reified T : BaseResponse> handleRequest(request: () -> Response<T>): Data<T> =
    try {
        // mapTo runs inside the try, so an exception it throws while mapping is caught and turned
        // into an Error just like a failed request.
        request().mapTo()
    } catch (e: Exception) {
        // An IOException whose message contains "cancel" in any letter case, such as "Canceled",
        // counts as cancelled even though it is not a CancellationException; a null message counts
        // as not cancelled.
        val isCancelled = e is IOException && e.message?.contains("cancel", ignoreCase = true) == true
        // Skipped cases are only kept out of logging and crash reporting; the code below still
        // turns them into an Error result.
        if (e !is CancellationException && e !is NetworkException && !isCancelled) {
            // T is reified, so the concrete response type name can be logged; for setLikes it is
            // LikesResponse.
            val typeName = T::class.java.simpleName
            Log.e("ApiHandler", "handleRequest($typeName)", e)
            FirebaseCrashlytics.getInstance().log("Type: $typeName; Error: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // NetworkException is checked first, then SocketTimeoutException and UnknownHostException;
        // any other exception becomes NetworkError.Unknown carrying its message, which may be
        // null.
        lib.repos.models.Error(
            when (e) {
                is NetworkException -> SystemError.NoNetwork
                is SocketTimeoutException -> SystemError.Timeout
                is UnknownHostException -> SystemError.UnknownHost
                else -> NetworkError.Unknown(message = e.message)
            }
        )
    }

/**
 * api is a function rather than a stored instance, so every request calls it and uses whatever
 * ApiBase it returns at that moment.
 */
internal class UsersRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    private val api: () -> ApiBase,
    private val usersPreference: UsersPreference,
) : UsersRepository {
    override suspend fun getUserProfile(login: String): Data<UserResponse> = withContext(dispatcher) {
        handleRequest { api().getUserProfile(login) }
    }

    /**
     * A null age bound falls back to 18 or 99. Optional flags are mapped only when set and are
     * otherwise sent as null. A null location sends country, region and city all as null.
     */
    override suspend fun searchLikUsers(item: SearchUsersRequest): Data<UsersResponse> = withContext(dispatcher) {
        handleRequest {
            api().searchLikUsers(
                sex = item.sex.mapToGender(),
                oppositeSex = item.oppositeSex.mapToGender(),
                fromAge = item.fromAge ?: 18,
                toAge = item.toAge ?: 99,
                page = item.page,
                online = item.isOnline?.mapToBoolean(),
                photo = item.isPhoto?.mapToBoolean(),
                country = item.location?.code_country,
                region = item.location?.code_region,
                city = item.location?.code,
                next = item.isNext?.mapToBoolean(),
                gmap = item.gmap?.mapToBoolean(),
                proof = item.isProof?.mapToBoolean(),
                active = item.active,
            )
        }
    }

    /**
     * Builds the same query as searchLikUsers but sends no page parameter.
     */
    override suspend fun searchFlikUsers(item: SearchUsersRequest): Data<UsersResponse> = withContext(dispatcher) {
        handleRequest {
            api().searchFlikUsers(
                sex = item.sex.mapToGender(),
                oppositeSex = item.oppositeSex.mapToGender(),
                fromAge = item.fromAge ?: 18,
                toAge = item.toAge ?: 99,
                online = item.isOnline?.mapToBoolean(),
                photo = item.isPhoto?.mapToBoolean(),
                country = item.location?.code_country,
                region = item.location?.code_region,
                city = item.location?.code,
                next = item.isNext?.mapToBoolean(),
                gmap = item.gmap?.mapToBoolean(),
                proof = item.isProof?.mapToBoolean(),
                active = item.active,
            )
        }
    }

    /**
     * LikesResponse is given explicitly, so T and the type name logged on failure are the concrete
     * response type even though the method returns Data<BaseResponse>.
     */
    override suspend fun setLikes(item: LikeUserRequest): Data<BaseResponse> = withContext(dispatcher) {
        handleRequest<LikesResponse> {
            api().setLikesUser(
                login = item.login,
                likes = item.isLike.mapToLikes(),
                tags = item.tags,
            )
        }
    }

    /**
     * Reads the stored filter from preferences on the dispatcher, not on the caller's thread.
     */
    override suspend fun getSearchUsers(): SearchUsersRequest = withContext(dispatcher) {
        usersPreference.searchUsers
    }

    override suspend fun setSearchUsers(item: SearchUsersRequest) {
        withContext(dispatcher) {
            usersPreference.searchUsers = item
        }
    }

    /**
     * The action receives the filter currently stored, and the filter it returns replaces it. The
     * inner get and set calls switch to the same dispatcher again.
     */
    override suspend fun setSearchUsers(action: (SearchUsersRequest) -> SearchUsersRequest) {
        withContext(dispatcher) {
            val request = action(getSearchUsers())
            setSearchUsers(request)
        }
    }

    override suspend fun setUserBlock(login: String): Data<Unit> = withContext(dispatcher) {
        // toUnit drops the response body and keeps only whether the call succeeded or which error
        // it produced.
        handleRequest { api().setUserBlock(login) }.toUnit()
    }

    override suspend fun setUserAppeal(login: String, appealId: Int): Data<Unit> = withContext(dispatcher) {
        handleRequest { api().setUserAppeal(login, appealId) }.toUnit()
    }

    /**
     * gcl is sent as its number. A null fid stays null instead of being converted.
     */
    override suspend fun getContactUsers(item: ListUsersRequest): Data<ListsUserResponse> = withContext(dispatcher) {
        handleRequest {
            api().getContactUsers(
                gcl = item.gcl.number,
                limit = item.limit,
                offset = item.offset,
                fid = item.fid?.number,
            )
        }
    }
    override suspend fun deleteUser(login: String): Data<Unit> = withContext(dispatcher) {
        handleRequest { api().deleteUser(login) }.toUnit()
    }

    override suspend fun restoreUser(login: String): Data<Unit> = withContext(dispatcher) {
        handleRequest { api().restoreUser(login) }.toUnit()
    }

    /**
     * osys is sent to the API as its number rather than as the object.
     */
    override suspend fun showExtPhoto(item: ShowExtRequest): Data<ExtPhotoResponse> = withContext(dispatcher) {
        handleRequest {
            api().showExtPhoto(
                login = item.login,
                osys = item.osys.number,
            )
        }
    }

    override suspend fun getGeoLocation(query: String): Data<GeoLocationResponse> = withContext(dispatcher) {
        handleRequest { api().getAllGeoLocation(query) }
    }

    override suspend fun getTags(query: String): Data<TagsResponse> = withContext(dispatcher) {
        handleRequest { api().getTags(query) }
    }

    /**
     * The ids are joined with commas, so [3, 7, 12] becomes "3,7,12". A null list sends null, and
     * an empty list sends an empty string.
     */
    override suspend fun getTopTags(items: List<Int>?): Data<TagsResponse> = withContext(dispatcher) {
        val ids = items?.joinToString(",")
        handleRequest { api().getTopTags(ids) }
    }

    /**
     * A null item sends login, self, shift and min all as null.
     */
    override suspend fun getFriendFeed(item: FriendFeedRequest?): Data<FriendFeedResponse> =
        withContext(dispatcher) {
            handleRequest {
                api().getFriendFeed(
                    login = item?.login,
                    self = item?.self,
                    shift = item?.shift,
                    min = item?.min
                )
            }
        }
}
