/*
 * Declares the contract for the current user's own profile: reading it and updating its sections,
 * photos, tags, units, status, location and visibility. Profile and tags each offer a Flow variant
 * and a one-shot suspend getter. Without arguments, the Flow variants pass isForceUpdate = false
 * and the getters pass true. Most updates return Data projected as out BaseResponse, while metric
 * measure is read and written as a plain MetricMeasureType.
 */
package lib.repos.repositories.self

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Data
import lib.repos.models.MetricMeasureType
import lib.repos.services.api.models.request.others.ReviewRequest
import lib.repos.services.api.models.request.others.tags.TagsRequest
import lib.repos.services.api.models.request.users.AddPhotoRequest
import lib.repos.services.api.models.request.users.FilterProfileRequest
import lib.repos.services.api.models.request.users.LoadExtRequest
import lib.repos.services.api.models.request.users.LookUsersRequest
import lib.repos.services.api.models.request.users.MainProfileRequest
import lib.repos.services.api.models.request.users.MeProfileRequest
import lib.repos.services.api.models.request.users.MeetProfileRequest
import lib.repos.services.api.models.request.users.SettingsProfileRequest
import lib.repos.services.api.models.request.users.TypeProfileRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.photo.AddPhotoResponse
import lib.repos.services.api.models.response.user.photo.DelPhotoResponse
import lib.repos.services.api.models.response.user.photo.ext.ExtPhotoResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.api.models.response.user.search.UsersResponse

interface SelfRepository {
    /**
     * Not a suspend function. It returns a Flow that callers collect, and that Flow may emit more
     * than one Data value. isEmitChanges defaults to false, and its effect is left to
     * implementations.
     */
    fun flowSelfProfile(isForceUpdate: Boolean = false, isEmitChanges: Boolean = false): Flow<Data<ProfileResponse>>
    suspend fun getSelfProfile(isForceUpdate: Boolean = true): Data<ProfileResponse>
    /**
     * These three section setters each take their own request type but return only
     * BaseResponse-typed Data, so updated profile fields come back through getSelfProfile or
     * flowSelfProfile, not here.
     */
    suspend fun setMainProfile(item: MainProfileRequest): Data<out BaseResponse>
    suspend fun setMeProfile(item: MeProfileRequest): Data<out BaseResponse>
    suspend fun setMeetProfile(item: MeetProfileRequest): Data<out BaseResponse>
    suspend fun addPhotoProfile(item: AddPhotoRequest): Data<AddPhotoResponse>
    /**
     * Adding takes a whole request and returns AddPhotoResponse, whereas deleting takes only a
     * String id and returns DelPhotoResponse.
     */
    suspend fun deletePhotoProfile(id: String): Data<DelPhotoResponse>
    suspend fun getLookUsers(item: LookUsersRequest): Data<UsersResponse>
    suspend fun setFilterProfile(item: FilterProfileRequest): Data<out BaseResponse>
    suspend fun setTypeProfile(item: TypeProfileRequest): Data<out BaseResponse>
    suspend fun setSettingsProfile(item: SettingsProfileRequest): Data<out BaseResponse>
    suspend fun sendReview(item: ReviewRequest): Data<out BaseResponse>

    fun flowSelfTags(isForceUpdate: Boolean = false): Flow<Data<TagsResponse>>
    suspend fun getSelfTags(isForceUpdate: Boolean = true): Data<TagsResponse>
    /**
     * addTags returns a full TagsResponse, while delTags takes the same TagsRequest type but
     * returns only BaseResponse-typed Data.
     */
    suspend fun addTags(item: TagsRequest): Data<TagsResponse>
    suspend fun delTags(item: TagsRequest): Data<out BaseResponse>

    /**
     * Neither accessor wraps its value in Data, so no failure case shows in the signature.
     */
    suspend fun getMetricMeasure(): MetricMeasureType
    suspend fun setMetricMeasure(item: MetricMeasureType)
    suspend fun setStatusProfile(status: String): Data<out BaseResponse>

    /**
     * Coordinates are raw Doubles with latitude first, and the type states no range for either.
     */
    suspend fun setLocation(latitude: Double, longitude: Double): Data<out BaseResponse>
    suspend fun setVisibility(isInvisible: Boolean): Data<out BaseResponse>

    /**
     * Shares AddPhotoRequest and AddPhotoResponse with addPhotoProfile, so one request type serves
     * both uploads.
     */
    suspend fun addPhotoProof(item: AddPhotoRequest): Data<AddPhotoResponse>
    suspend fun loadExtPhoto(item: LoadExtRequest): Data<ExtPhotoResponse>
}
