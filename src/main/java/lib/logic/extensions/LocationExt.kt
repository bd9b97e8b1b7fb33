/*
 * Turns fused location provider updates into a Flow of Location and measures the distance between
 * two coordinates. The flow first sends the cached last location if that lookup has already
 * succeeded. It then forwards the first location of each update batch until the collector stops,
 * at which point the callback is unregistered.
 */
package lib.logic.extensions

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@SuppressLint("MissingPermission")
fun FusedLocationProviderClient.flowLocation(request: LocationRequest): Flow<Location> = callbackFlow {
    // isSuccessful is read without waiting, so a lookup still running, failed or yielding null
    // emits nothing here.
    with(lastLocation) { if (isSuccessful) result else null }?.let { trySend(it) }

    val locationCallback =
        object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                super.onLocationResult(result)

                // Only the first location of each batch is sent, and a failed trySend is ignored.
                result.locations.firstOrNull()?.let(::trySend)
            }
        }

    requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
    // Suspends until the collector cancels, then removes the callback so updates stop.
    awaitClose { removeLocationUpdates(locationCallback) }
}

fun getDistance(
    startLatitude: Double,
    startLongitude: Double,
    endLatitude: Double,
    endLongitude: Double,
) = FloatArray(2).apply {
    // Writes the distance in meters to index 0 and a bearing to index 1; first() returns the
    // meters.
    Location.distanceBetween(
        startLatitude,
        startLongitude,
        endLatitude,
        endLongitude,
        this
    )
}.first()
