/*
 * Declares the suspending location operations: point streams, the last known point, updates,
 * sending a position, and lookups of addresses and GeoLocationModel lists, with failable results
 * wrapped in Data.
 */
package lib.logic.usecases.location

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Data

interface GeoLocationUseCase {

    suspend fun flowLocation() : Flow<GeoPointModel>

    /**
     * A call with no argument resolves to the parameterless overload above, not to this one with
     * its default.
     */
    suspend fun flowLocation(distance: Float? = null) : Flow<GeoPointModel>

    suspend fun getLastLocation() : GeoPointModel?

    suspend fun updateFirst(distance: Float? = null)

    suspend fun updateLocation(distance: Float? = null)

    suspend fun setLocation(
        latitude : Double,
        longitude: Double
    ) : Data<Unit>

    suspend fun getAddresses(
        latitude : Double,
        longitude: Double,
        count: Int
    ) : Data<List<AddressLocationModel>>

    suspend fun getGeoLocations(
        query: String,
        isPrompt: Boolean = true
    ) : Data<List<GeoLocationModel>>
}
