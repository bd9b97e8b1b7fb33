/*
 * Manages the signed-in user's own profile, tags, settings and photos. Each server call goes
 * through handleRequest, which turns the Retrofit response or any thrown exception into a Data
 * result. Successful changes are copied into the SelfPreference cache. The profile and tag reads
 * serve a cached value while it is inside its freshness window, and fall back to any cached value
 * when the request fails. Write methods change the cache only after a Success, so a failed call
 * leaves the cache as it was. Suspend work runs on the injected dispatcher, and both flows run
 * upstream on it through flowOn.
 */
package lib.repos.repositories.self

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.MetricMeasureType
import lib.repos.models.NetworkError
import lib.repos.models.Success
import lib.repos.models.SystemError
import lib.repos.services.api.constants.parameters.Space
import lib.repos.services.api.mapTo
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.methods.ApiUser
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
import lib.repos.services.api.models.response.user.profile.Photo
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.api.models.response.user.profile.Settings
import lib.repos.services.api.models.response.user.profile.blocks.Filter
import lib.repos.services.api.models.response.user.search.UsersResponse
import lib.repos.services.preferences.self.SelfPreference
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.reflect.KProperty0

/**
 * api is a factory that is called afresh inside every request. Several methods cast its result to
 * ApiUser inside the handleRequest lambda, so a failed cast is caught there like any other
 * exception and comes back as NetworkError.Unknown.
 */
class SelfRepositoryImpl(
    private val dispatcher: CoroutineDispatcher,
    internal val api: () -> ApiBase,
    internal val selfPreference: SelfPreference,
) : SelfRepository {

    /**
     * FREQUENT_UPDATES and MEDIUM_UPDATES are freshness windows in minutes for isExpired: 10 for
     * the profile and 60 for the tags.
     */
    companion object {
        internal const val TAG = "SelfRepository"

        private const val FREQUENT_UPDATES = 10L
        private const val MEDIUM_UPDATES = 60L
        private const val INFREQUENT_UPDATES = 6L * 60L
    }

    // Runs the request and maps its response; any failure becomes an error result.
    // Failures other than cancellations and missing network are reported to Crashlytics.
    private inline fun <reified T : BaseResponse> handleRequest(request: () -> Response<T>): Data<T> {
        return try {
            request().mapTo()
        } catch (e: Exception) {
            // An IOException whose message contains "cancel" in any letter case counts as a
            // cancelled call, so it is not logged or sent to Crashlytics.
            val isCanceled = e is IOException && e.message?.contains("cancel", true) == true
            if (e !is CancellationException && e !is NetworkException && !isCanceled) {
                Log.e("ApiHandler", "handleRequest(${T::class.java.simpleName})", e)
                FirebaseCrashlytics.getInstance()
                    .log("Type: ${T::class.java.simpleName}; Error: ${e.localizedMessage}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // NetworkException, SocketTimeoutException and UnknownHostException each map to their
            // own SystemError. Every other exception, cancellations included, becomes
            // NetworkError.Unknown carrying the exception's message.
            Error(
                when (e) {
                    is NetworkException -> SystemError.NoNetwork
                    is SocketTimeoutException -> SystemError.Timeout
                    is UnknownHostException -> SystemError.UnknownHost
                    else -> NetworkError.Unknown(message = e.message)
                }
            )
        }
    }

    // A cached value needs a refresh when there is no timestamp storage or its time has passed.
    private fun isExpired(property: KProperty0<*>, minutes: Long): Boolean {
        // The key joins the runtime class's simple name of the preference object to the property
        // name, such as "<class>_selfProfile", so each cached property is timed on its own.
        return selfPreference.timestamp
            ?.isTimestamp(selfPreference::class.java.simpleName + "_" + property.name, minutes)
            ?: true
    }

    // Round-trips the value through JSON; a failed parse gives null.
    private inline fun <reified T> Any.convert(): T? {
        // T is reified, so the TypeToken keeps the full generic type (Map<String, String> stays a
        // string map). Only the parse step is inside the try.
        val json = Gson().toJson(this)
        return try {
            Gson().fromJson(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    // Lookups

    override suspend fun getLookUsers(item: LookUsersRequest): Data<UsersResponse> {
        return withContext(dispatcher) {
            // This is a plain pass-through: the page, the numeric view type and the filter go to
            // the server, and nothing is cached.
            handleRequest { api().lookUsers(item.page, item.typeViews.number, item.filter) }
        }
    }

    // Self Profile

    override suspend fun getSelfProfile(isForceUpdate: Boolean): Data<ProfileResponse> {
        return withContext(dispatcher) {
            // The cached profile is returned without a request only when it exists, isForceUpdate
            // is false and the 10-minute window has not passed. If any one of these fails, the
            // chain yields null and the code falls through to the network.
            selfPreference.selfProfile
                ?.takeIf { !isForceUpdate }
                ?.takeIf { !isExpired(selfPreference::selfProfile, FREQUENT_UPDATES) }
                ?.let {
                    return@withContext Success(it)
                }

            val data = handleRequest { api().getSelfProfile() }

            when (data) {
                is Success -> selfPreference.selfProfile = data.value
                is Error -> selfPreference.selfProfile?.let {
                    return@withContext Success(it)
                }
            }

            data
        }
    }

    /**
     * Emits the cached profile first, then the network result when it is needed. With
     * isEmitChanges the flow then follows cache changes. conflate means a slow collector sees only
     * the latest value.
     */
    override fun flowSelfProfile(isForceUpdate: Boolean, isEmitChanges: Boolean): Flow<Data<ProfileResponse>> {
        return flow<Data<ProfileResponse>> {
            val saved = selfPreference.selfProfile
            // isFresh stays false when nothing is cached, so an empty cache always leads to a
            // request.
            var isFresh = false

            if (saved != null) {
                emit(Success(saved))

                // With a fresh cache no request is made, and the flow ends here unless
                // isEmitChanges asks for the change listener below.
                isFresh = !isForceUpdate && !isExpired(selfPreference::selfProfile, FREQUENT_UPDATES)
                if (isFresh && !isEmitChanges) return@flow
            }

            if (!isFresh) {
                // If the cached profile was already emitted, a failed request follows it with an
                // Error, so a collector can receive a Success and then an Error.
                val data = handleRequest { api().getSelfProfile() }

                when (data) {
                    is Error -> emit(data)
                    is Success -> {
                        selfPreference.selfProfile = data.value
                        emit(data)
                    }
                }
            }

            // Only changes named after the selfProfile property pass the filter. Each one re-reads
            // the cache and skips a null profile. The collect call suspends for as long as changes
            // keeps emitting, which keeps the flow open until the collector cancels.
            if (isEmitChanges) {
                selfPreference.changes
                    .filter { it == selfPreference::selfProfile.name }
                    .collect {
                        selfPreference.selfProfile?.let { emit(Success(it)) }
                    }
            }
        }.flowOn(dispatcher).conflate()
    }

    override suspend fun addPhotoProfile(item: AddPhotoRequest): Data<AddPhotoResponse> {
        return withContext(dispatcher) {
            // The file is sent as the multipart part "addfile", with item.name as its file name.
            // If item.type does not parse as a media type, toMediaTypeOrNull gives null and the
            // body has no content type.
            val data = handleRequest {
                val service = api() as ApiUser
                service.addPhotoProfile(
                    MultipartBody.Part.createFormData(
                        "addfile",
                        item.name,
                        item.content.toRequestBody(item.type.toMediaTypeOrNull()),
                    ),
                    item.description,
                )
            }

            if (data is Success) {
                // The code works on a copy of the cached photo list, or on an empty list when
                // there is none.
                val saved = selfPreference.selfProfile?.photos?.toMutableList() ?: mutableListOf()
                // A photo whose id is already cached is not added again, so a repeated response
                // does not create a duplicate.
                if (saved.find { it.id == data.value.id } == null) {
                    // A missing id, intim or state in the response is stored as 0.
                    val photo = Photo(
                        data.value.id ?: 0L,
                        data.value.intim ?: 0,
                        data.value.name,
                        data.value.state ?: 0,
                        data.value.url,
                    )
                    saved.add(photo)
                    // If there is no cached profile, the copy is null, so the new photo is not
                    // kept anywhere.
                    selfPreference.selfProfile = selfPreference.selfProfile?.copy(photos = saved)
                }
            }

            data
        }
    }

    override suspend fun deletePhotoProfile(id: String): Data<DelPhotoResponse> {
        return withContext(dispatcher) {
            val data = handleRequest { api().delPhotoProfile(id) }

            if (data is Success) {
                // Ids are compared as strings: "42" matches photo id 42, but "042" does not. With
                // no cached photo list the result is null, and null is written back.
                val photos = selfPreference.selfProfile?.photos?.filter {
                    it.id.toString() != id
                }
                selfPreference.selfProfile = selfPreference.selfProfile?.copy(photos = photos)
            }

            data
        }
    }

    override suspend fun setStatusProfile(status: String): Data<out BaseResponse> {
        return withContext(dispatcher) {
            val data = handleRequest { api().setSelfStatus(status) }

            if (data is Success) {
                // The cache keeps exactly the status string that was sent.
                selfPreference.selfProfile = selfPreference.selfProfile?.copy(status = status)
            }

            data
        }
    }

    override suspend fun setTypeProfile(item: TypeProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            val data = handleRequest {
                (api() as ApiUser).setTypesProfile(item.height, item.weight)
            }

            if (data is Success) {
                // A null height or weight in the request keeps the cached value. If the profile,
                // blocks or me is null in the cache, that level stays null and nothing below it
                // changes.
                selfPreference.selfProfile = selfPreference.selfProfile?.copy(
                    blocks = selfPreference.selfProfile?.blocks?.copy(
                        me = selfPreference.selfProfile?.blocks?.me?.copy(
                            height = item.height ?: selfPreference.selfProfile?.blocks?.me?.height,
                            weight = item.weight ?: selfPreference.selfProfile?.blocks?.me?.weight
                        )
                    )
                )
            }

            data
        }
    }

    override suspend fun setMeProfile(item: MeProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // Unlike the other profile setters, this call changes no cached state.
            handleRequest { api().setMeProfile(queries = item.queries) }
        }
    }

    override suspend fun setMainProfile(item: MainProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // The birthday is sent as separate day, month and year parameters. The gender and the
            // orientation are sent in their mapped forms.
            val data = handleRequest {
                (api() as ApiUser)
                    .setMainProfile(
                        item.name,
                        item.nick,
                        item.gender?.mapToGender(),
                        item.age,
                        item.birthday?.day,
                        item.birthday?.month,
                        item.birthday?.year,
                        item.country,
                        item.region,
                        item.city,
                        item.orientation?.value,
                    )
            }

            if (data is Success) {
                // This snapshot supplies the fallback for each field the request leaves null.
                val saved = selfPreference.selfProfile

                // The cached birth string joins the three parts with dots and adds no padding, so
                // day 5, month 3, year 1990 becomes "5.3.1990". The country, region and city names
                // come only from the request's name fields, which are not sent to the server.
                selfPreference.selfProfile = selfPreference.selfProfile?.copy(
                    blocks = selfPreference.selfProfile?.blocks?.copy(
                        me = selfPreference.selfProfile?.blocks?.me?.copy(
                            orient = item.orientation?.value ?: selfPreference.selfProfile?.blocks?.me?.orient
                        )
                    ),
                    name = item.name ?: saved?.name,
                    nick = item.nick ?: saved?.nick,
                    age = item.age ?: saved?.age,
                    birth = item.birthday?.let {
                        "${it.day}.${it.month}.${it.year}"
                    } ?: saved?.birth,
                    sex = item.gender?.mapToGender() ?: saved?.sex,
                    country = item.country ?: saved?.country,
                    region = item.region ?: saved?.region,
                    city = item.city ?: saved?.city,
                    country_n = item.countryName ?: saved?.country_n,
                    region_n = item.regionName ?: saved?.region_n,
                    city_n = item.cityName ?: saved?.city_n,
                )
            }

            data
        }
    }

    override suspend fun setSettingsProfile(item: SettingsProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            val data = handleRequest {
                // The cloud vision flag is inverted before mapping, so isCloudVision = true is
                // sent as the mapped form of false.
                api().setSettingsProfile(
                    item.keepOnline,
                    item.isDatingMode?.mapToBoolean(),
                    item.isCloudVision?.let { (!it).mapToBoolean() },
                    item.isHideAge?.mapToBoolean(),
                    item.isHideName?.mapToBoolean(),
                    item.pushBegin,
                    item.pushEnd,
                    item.queries,
                )
            }

            if (data is Success) {
                val saved = selfPreference.selfProfile

                // The typed fields are merged first. The Settings object is then turned into a
                // string map so that item.queries can overwrite entries by their JSON names, and
                // the map is parsed back into Settings. The hide-age, hide-name and cloud vision
                // values reach the cache only through queries.
                selfPreference.selfProfile = saved?.let { profile ->
                    profile.copy(
                        settings = profile.settings?.copy(
                            keeponline = item.keepOnline ?: profile.settings?.keeponline,
                            dating = item.isDatingMode?.mapToBoolean() ?: profile.settings?.dating,
                            pushbegin = item.pushBegin ?: profile.settings?.pushbegin,
                            pushend = item.pushEnd ?: profile.settings?.pushend,
                        )?.let { settings ->
                            val base = settings.convert<Map<String, String>>()?.toMutableMap()

                            // A query key overwrites the field with the same JSON name. For
                            // example, {"keeponline": "1"} replaces keeponline. Keys that Settings
                            // does not have are dropped when the map is parsed back.
                            base?.putAll(item.queries)

                            // If either conversion fails, the cached settings become null.
                            base?.convert<Settings>()
                        }
                    )
                }
            }

            data
        }
    }

    override suspend fun setFilterProfile(item: FilterProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            val data = handleRequest { api().setFilterProfile(item.queries) }

            if (data is Success) {
                selfPreference.selfProfile = selfPreference.selfProfile?.let { profile ->
                    val filter = item.queries.convert<Filter>()
                    profile.copy(
                        blocks = profile.blocks?.copy(
                            filter = filter,
                        )
                    )
                }
            }

            data
        }
    }

    override suspend fun setMeetProfile(item: MeetProfileRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // The sex sent here is item.oppositeSex mapped to a gender. No cached state changes.
            handleRequest {
                (api() as ApiUser).saveProfileMeet(
                    sex = item.oppositeSex.mapToGender(),
                    fromAge = item.fromAge,
                    toAge = item.toAge,
                    queries = item.queries,
                    who = item.companionDesc,
                    self = item.selfDesc,
                )
            }
        }
    }

    override suspend fun setMetricMeasure(item: MetricMeasureType) {
        withContext(dispatcher) {
            // The metric measure is only stored locally; no request is made.
            selfPreference.metricMeasure = item
        }
    }

    override suspend fun getMetricMeasure(): MetricMeasureType {
        return withContext(dispatcher) {
            selfPreference.metricMeasure
        }
    }

    override suspend fun addPhotoProof(item: AddPhotoRequest): Data<AddPhotoResponse> {
        return withContext(dispatcher) {
            // Uses the same multipart "addfile" layout as addPhotoProfile, but through ApiBase and
            // without touching the cache.
            handleRequest {
                val service = api()
                service.addPhotoProof(
                    MultipartBody.Part.createFormData(
                        "addfile",
                        item.name,
                        item.content.toRequestBody(item.type.toMediaTypeOrNull()),
                    ),
                    item.description,
                )
            }
        }
    }

    override suspend fun loadExtPhoto(item: LoadExtRequest): Data<ExtPhotoResponse> {
        return withContext(dispatcher) {
            // The operating system is sent as its numeric code, together with the token and the
            // load value.
            handleRequest { api().loadExtPhoto(item.osys.number, item.token, item.load) }
        }
    }

    override suspend fun setVisibility(isInvisible: Boolean): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // The invisible flag is sent in its mapped form, and nothing is cached.
            handleRequest { api().setInvisible(isInvisible.mapToBoolean()) }
        }
    }

    // Self Tags

    override suspend fun getSelfTags(isForceUpdate: Boolean): Data<TagsResponse> {
        return withContext(dispatcher) {
            // Same cache-first rule as getSelfProfile, but with the 60-minute MEDIUM_UPDATES
            // window.
            selfPreference.tags
                ?.takeIf { !isForceUpdate }
                ?.takeIf { !isExpired(selfPreference::tags, MEDIUM_UPDATES) }
                ?.let {
                    return@withContext Success(it)
                }

            val data = handleRequest { api().getSelfTags() }

            when (data) {
                is Error -> selfPreference.tags?.let {
                    return@withContext Success(it)
                }
                is Success -> selfPreference.tags = data.value
            }

            data
        }
    }

    override fun flowSelfTags(isForceUpdate: Boolean): Flow<Data<TagsResponse>> {
        // Unlike flowSelfProfile, this flow has no change listener and ends after at most two
        // emissions: the cached tags, then the network result. buffer lets the producer run ahead
        // of a slow collector.
        return flow<Data<TagsResponse>> {
            val saved = selfPreference.tags

            if (saved != null) {
                emit(Success(saved))

                // Cached tags that are fresh and not forced end the flow without a request.
                if (!isForceUpdate && !isExpired(selfPreference::tags, MEDIUM_UPDATES)) return@flow
            }

            val data = handleRequest { api().getSelfTags() }

            when (data) {
                is Error -> emit(data)
                is Success -> {
                    selfPreference.tags = data.value
                    emit(data)
                }
            }
        }.flowOn(dispatcher).buffer()
    }

    override suspend fun addTags(item: TagsRequest): Data<TagsResponse> {
        return withContext(dispatcher) {
            val data = handleRequest {
                // A null space falls back to Space.Unknown's number. The ids are sent as a
                // bracketed comma list, so ids 3 and 7 become "[3,7]".
                api().addTags(item.space ?: Space.Unknown.number, item.ids.joinToString(",", "[", "]"))
            }

            if (data is Success) {
                // The union removes duplicates by equals and keeps the cached entries first,
                // followed by the new ones from the response. With no cached tags, the result is
                // just the response's lists.
                val tags = (selfPreference.tags?.tags.orEmpty() union (data.value.tags.orEmpty())).toList()
                val own = (selfPreference.tags?.own.orEmpty() union (data.value.own.orEmpty())).toList()
                // Every field other than tags and own is taken from the response.
                selfPreference.tags = data.value.copy(tags = tags, own = own)
            }

            data
        }
    }

    override suspend fun delTags(item: TagsRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            val data = handleRequest {
                api().delTags(item.space ?: Space.Unknown.number, item.ids.joinToString(",", "[", "]"))
            }

            if (data is Success) {
                // Entries whose id is in item.ids are removed from both the tags list and the own
                // list. If nothing is cached, the cache stays null.
                selfPreference.tags = selfPreference.tags?.let { tags ->
                    tags.copy(
                        tags = tags.tags?.filter { !item.ids.contains(it.id) },
                        own = tags.own?.filter { !item.ids.contains(it.id) },
                    )
                }
            }

            data
        }
    }

    // Send Review

    override suspend fun sendReview(item: ReviewRequest): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // The message and the rating are passed through unchanged, and nothing is cached.
            handleRequest { api().sendReview(item.message, item.rating) }
        }
    }

    override suspend fun setLocation(latitude: Double, longitude: Double): Data<out BaseResponse> {
        return withContext(dispatcher) {
            // The coordinates are sent as given, and no local state changes.
            handleRequest { api().setSelfLocation(latitude, longitude) }
        }
    }

}
