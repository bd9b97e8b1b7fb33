package lib.logic.usecases.search

import lib.logic.extensions.fromAge
import lib.logic.extensions.toAge
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.response.others.geo.Geo
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * Builds a fresh search request entirely from the stored profile, with missing meet blocks giving
 * null values.
 */
internal fun mapToSearchUserRequest(item: ProfileResponse): SearchUsersRequest {
    return SearchUsersRequest(
        fromAge = item.fromAge,
        toAge = item.toAge,
        sex = mapToGender(item.sex),
        oppositeSex = mapToGender(item.blocks?.meet?.m_pol),
        purpose = item.blocks?.meet?.m_purp_new,
        geo = Geo(city = item.city, cityName = item.city_n,
            regionId = item.region, regionName = item.region_n,
            countryId = item.country, countryName = item.country_n)
    )
}

/**
 * Age values already in the search win over the profile, while gender and purpose from the profile
 * win over the search.
 */
internal fun mapToSearchUserRequest(search: SearchUsersRequest,
                                    profile: ProfileResponse?) = search.copy(
    fromAge = search.fromAge ?: profile.fromAge,
    toAge = search.toAge ?: profile.toAge,
    sex = profile?.sex?.let { mapToGender(it) } ?: search.sex,
    oppositeSex = profile?.blocks?.meet?.m_pol?.let { mapToGender(it) } ?: search.oppositeSex,
    purpose = profile?.blocks?.meet?.m_purp_new ?: search.purpose
)
