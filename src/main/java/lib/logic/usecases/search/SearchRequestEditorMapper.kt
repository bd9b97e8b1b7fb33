/*
 * Turns a user's profile into search filters. Either it builds a new SearchUsersRequest from the
 * profile, or it merges profile values into an existing request.
 */
package lib.logic.usecases.search

import lib.logic.extensions.fromAge
import lib.logic.extensions.toAge
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.api.models.response.others.geo.Geo
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * Ages come from the fromAge/toAge extensions, and both genders go through mapToGender. City,
 * region and country codes and names fill one Geo.
 */
internal fun ProfileResponse.mapToSearchUserRequest(): SearchUsersRequest {
    return SearchUsersRequest(
        fromAge = fromAge,
        toAge = toAge,
        sex = sex.mapToGender(),
        oppositeSex = blocks?.meet?.m_pol.mapToGender(),
        purpose = blocks?.meet?.m_purp_new,
        location = Geo(code = city, name = city_n,
            code_region = region, name_region = region_n,
            code_country = country, name_country = country_n)
    )
}

/**
 * Ages already set on the request win, for example fromAge null with a profile age of 25 gives 25.
 * For sex, oppositeSex and purpose, a non-null profile value replaces the request's value.
 */
internal fun SearchUsersRequest.mapToSearchUserRequest(profile: ProfileResponse?) = copy(
    fromAge = fromAge ?: profile.fromAge,
    toAge = toAge ?: profile.toAge,
    sex = profile?.sex?.mapToGender() ?: sex,
    oppositeSex = profile?.blocks?.meet?.m_pol?.mapToGender() ?: oppositeSex,
    purpose = profile?.blocks?.meet?.m_purp_new ?: purpose
)
