/*
 * Converts server responses and Android locations into this package's location models. User and
 * profile data become GeoLocationModel entries flagged as prompts. Geo records from a search
 * response become non-prompt entries, but only when all six code and name fields are present. A
 * Location is reduced to a GeoPointModel, and the distance between two points is computed through
 * getDistance.
 */
package lib.logic.usecases.location

import android.location.Location
import lib.logic.extensions.getDistance
import lib.repos.services.api.models.response.others.geo.Geo
import lib.repos.services.api.models.response.others.geo.GeoLocationResponse
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * Builds a single prompt entry from the user's city, country and region codes and names, marked as
 * not nearby.
 */
fun BaseUser.mapToGeoLocationModel(): GeoLocationModel = GeoLocationModel(
    cityCode = city,
    countryCode = country,
    regionCode = region,

    cityName = city_n,
    countryName = country_n,
    regionName = region_n,

    isNearby = false,
    isPrompt = true
)

/**
 * Returns four prompt entries in a fixed order: the profile's full location flagged nearby, the
 * same location not nearby, the country alone, and one with every field null.
 */
fun mapToGeoLocationModels(item: ProfileResponse): List<GeoLocationModel> = listOf(
    GeoLocationModel(
        cityCode = item.city,
        countryCode = item.country,
        regionCode = item.region,

        cityName = item.city_n,
        countryName = item.country_n,
        regionName = item.region_n,

        isNearby = true,
        isPrompt = true
    ),
    GeoLocationModel(
        cityCode = item.city,
        countryCode = item.country,
        regionCode = item.region,

        cityName = item.city_n,
        countryName = item.country_n,
        regionName = item.region_n,

        isNearby = false,
        isPrompt = true
    ),
    GeoLocationModel(
        cityCode = null,
        countryCode = item.country,
        regionCode = null,

        cityName = null,
        countryName = item.country_n,
        regionName = null,

        isNearby = false,
        isPrompt = true
    ),
    GeoLocationModel(
        cityCode = null,
        countryCode = null,
        regionCode = null,

        cityName = null,
        countryName = null,
        regionName = null,

        isNearby = false,
        isPrompt = true
    )
)

/**
 * Returns null when the response has no geo list. Otherwise incomplete Geo records are dropped, so
 * a list of three records where one lacks a region name yields two models.
 */
fun mapToGeoLocationModels(value: GeoLocationResponse): List<GeoLocationModel>? = value.geo?.mapNotNull {
    mapToGeoLocationModel(it)
}

/**
 * Each of the six code and name fields must be non-null. The first null found returns null, and
 * the list mapper then skips that record.
 */
fun mapToGeoLocationModel(value: Geo): GeoLocationModel? {
    if (null == value.code) return null
    if (null == value.code_country) return null
    if (null == value.code_region) return null

    if (null == value.name) return null
    if (null == value.name_country) return null
    if (null == value.name_region) return null

    return GeoLocationModel(
        cityCode = value.code,
        countryCode = value.code_country,
        regionCode = value.code_region,

        cityName = value.name,
        countryName = value.name_country,
        regionName = value.name_region,

        isNearby = false,
        isPrompt = false
    )
}

/**
 * Copies only latitude and longitude from the Location; its other readings are not carried over.
 */
val Location.toGeoPoint: GeoPointModel
    get() = GeoPointModel(
        latitude = latitude,
        longitude = longitude
    )

/**
 * Delegates to getDistance, using this point as the start and item as the end.
 */
fun GeoPointModel.distanceTo(item : GeoPointModel) : Float = getDistance(
    startLatitude = latitude,
    startLongitude = longitude,
    endLatitude = item.latitude,
    endLongitude = item.longitude
)
