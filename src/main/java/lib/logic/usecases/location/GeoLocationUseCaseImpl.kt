/*
 * Caches the device's latest position, turns coordinates into nearby addresses, looks up place
 * suggestions and sends the user's position to the profile. One cached point, guarded by a mutex,
 * is seeded at construction from the fused provider's last known location and replaced by every
 * point the location flow emits, so getLastLocation returns whichever arrived last. The
 * distance-filtered flow wraps the raw flow, and updateLocation and updateFirst collect it to pass
 * coordinates to setLocation. Lookups and flows run on the injected dispatcher.
 */
package lib.logic.usecases.location

import android.app.Application
import android.location.Geocoder
import android.os.Build
import android.util.Log
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import java.util.Locale
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lib.logic.extensions.flowLocation
import lib.logic.extensions.getDistance
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository

class GeoLocationUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    private val selfRepository: SelfRepository,
    private val usersRepository: UsersRepository
) : GeoLocationUseCase {

    private val geocoder by lazy { Geocoder(app, Locale.getDefault()) }
    private val locationService by lazy { LocationServices.getFusedLocationProviderClient(app) }
    /**
     * This scope belongs to the object, so the seeding job is not tied to any caller's lifetime.
     */
    private val scope = CoroutineScope(dispatcher)
    /**
     * setPoint is called from the launched seeding job and from flow collectors, which may run on
     * different threads.
     */
    private val pointMutex = Mutex()

    private var locationJob: Job? = null
    private var pointModel: GeoPointModel? = null

    private fun getLocationRequest() =
        LocationRequest.create().apply {
            // Values are milliseconds: updates are requested every 10 s and accepted as often as
            // every 5 s.
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

    init {
        // The seeding job runs in the background, so getLastLocation can return null until it
        // finishes or a flow emits.
        getLocation()
    }

    private suspend fun setPoint(item: GeoPointModel) {
        pointMutex.withLock { pointModel = item }
    }

    // Seeds the cached point with the last known location, if one is available.
    private fun getLocation(): Unit {
        // Cancelling first leaves at most one seeding job running.
        locationJob?.cancel()
        locationJob = scope.launch {
            // If reading the task's result or converting it fails, the job ends and the cache
            // keeps its current value.
            var model = runCatching { locationService.lastLocation.result.toGeoPoint }
                .getOrNull() ?: return@launch
            setPoint(model)
        }
    }

    override suspend fun getLastLocation(): GeoPointModel? {
        return pointMutex.withLock { pointModel }
    }

    override suspend fun getGeoLocations(query: String, isPrompt: Boolean): Data<List<GeoLocationModel>> {
        return withContext(dispatcher) {
            when {
                // An empty prompted query builds suggestions from the user's own profile, and a
                // null profile gives Empty.
                query.isEmpty() && isPrompt ->
                    selfRepository.getSelfProfile(false)
                        .mapTo { data ->
                            val user = mapToGeoLocationModels(data ?: return@mapTo Empty)

                            Success(user)
                        }
                else ->
                    usersRepository.getGeoLocation(query).mapTo { fallbacks ->
                        val proposals = mapToGeoLocationModels(fallbacks)
                        // Only a null mapping gives Empty; an empty list still comes back as
                        // Success.
                        if (proposals != null) Success(proposals)
                        else Empty
                    }
            }
        }
    }

    override suspend fun getAddresses(
        latitude: Double,
        longitude: Double,
        count: Int,
    ): Data<List<AddressLocationModel>> =
        withContext(dispatcher) {
            try {
                // API 33+ only offers the listener-based lookup.
                val addresses = if (Build.VERSION.SDK_INT < 33) {
                    // This call blocks, which is why the whole lookup runs inside withContext on
                    // the dispatcher.
                    geocoder.getFromLocation(latitude, longitude, count)
                } else {
                    // The callback is bridged into a suspension; onError becomes an IOException
                    // that the catch below turns into an Error.
                    suspendCoroutine { cont ->
                        geocoder.getFromLocation(latitude, longitude, count, object : Geocoder.GeocodeListener {
                            override fun onGeocode(addresses: MutableList<android.location.Address>) {
                                cont.resume(addresses)
                            }

                            override fun onError(errorMessage: String?) {
                                cont.resumeWithException(IOException(errorMessage))
                            }
                        })
                    }
                }

                // Results are ordered nearest first, so candidates 300 m and 50 m away come out as
                // 50 m then 300 m. Addresses without a first address line are dropped.
                val models = addresses
                    ?.sortedBy { getDistance(latitude, longitude, it.latitude, it.longitude) }
                    ?.mapIndexedNotNull { _, address ->
                        val line = address.getAddressLine(0) ?: return@mapIndexedNotNull null

                        AddressLocationModel(
                            latitude = address.latitude,
                            longitude = address.longitude,
                            address = line,
                            title = address.featureName,
                            distance = getDistance(
                                latitude, longitude,
                                address.latitude, address.longitude
                            )
                        )
                    }

                // Empty covers both a null result and a list whose entries were all dropped.
                if (models.isNullOrEmpty()) Empty
                else Success(models)
            } catch (ex: Exception) {
                // Any exception from either lookup path is returned as an Unhandled error instead
                // of being thrown.
                Error(ErrorType.Unhandled(ex))
            }
        }

    override suspend fun setLocation(latitude: Double, longitude: Double): Data<Unit> {
        return withContext(dispatcher) {
            selfRepository.setLocation(latitude, longitude)
                .toUnit()
        }
    }

    /**
     * Provider errors are logged and end the flow. conflate keeps only the newest point while the
     * collector is busy, and every point that passes is written to the cache.
     */
    override suspend fun flowLocation(): Flow<GeoPointModel> =
        locationService.flowLocation(getLocationRequest())
            .catch { Log.e(TAG, "startLocation()", it) }
            .conflate()
            .map { data ->
                data.toGeoPoint.also { setPoint(it) }
            }.flowOn(dispatcher)

    // With a distance, points closer than it to the previous one are treated as unchanged.
    override suspend fun flowLocation(distance: Float?): Flow<GeoPointModel> =
        flowLocation().distinctUntilChanged { old, new ->
            when (distance) {
                // The old point is the last one emitted, so drift adds up: with a distance of 50,
                // points 30 m apart in a line drop the second but emit the third, 60 m from the
                // first.
                null -> new == old
                else -> new.distanceTo(old) < distance
            }
        }

    override suspend fun updateLocation(distance: Float?) {
        // Collection lasts until the flow ends or the caller is cancelled, and the result of each
        // setLocation call is not checked.
        flowLocation(distance).collect { data ->
            setLocation(
                latitude = data.latitude,
                longitude = data.longitude
            )
        }
    }

    override suspend fun updateFirst(distance: Float?) {
        // A failed location flow ends with no point, and then there is nothing to send.
        val model = flowLocation(distance).firstOrNull() ?: return
        // Only the first point that passes the filter is sent.
        setLocation(model.latitude, model.longitude)
    }

    companion object {
        private val TAG: String = "GeoLocationUseCase"
    }
}
