/*
 * Turns a meetings response into search models, pairing each entry with the viewer's profile,
 * whose country picks the distance format; incomplete entries are dropped rather than failing the
 * whole list.
 */
package lib.logic.usecases.meetings.search

import lib.logic.extensions.isElite
import lib.logic.extensions.photoScreenSize
import lib.logic.managers.converters.toDistance
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.models.response.meetings.Data
import lib.repos.services.api.models.response.meetings.MeetingsResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * Yields null only when the response has no data list; an empty list stays empty, and entries the
 * per-entry mapper rejects are skipped.
 */
fun ProfileResponse.mapToSearchMeetingsModel(meetings: MeetingsResponse): List<SearchMeetingsModel>? {
    return meetings.data?.mapNotNull { mapToSearchMeetingsModel(this, it) }
}

// Entries missing any required profile field are dropped (null).
fun mapToSearchMeetingsModel(profile: ProfileResponse, value: Data): SearchMeetingsModel? {
    return SearchMeetingsModel(
        id = value.id ?: return null,
        login = value.prof?.login ?: return null,
        name = value.prof?.name ?: return null,
        photo = value.prof?.foto?.photoScreenSize() ?: return null,
        age = value.prof?.age ?: return null,
        format = mapToMeetingsType(value.form),
        type = value.type ?: return null,
        distanceMeters = value.prof?.distance ?: return null,
        distanceFormat = value.prof?.distance?.toDistance(profile.country),
        isUserPremium = value.prof.isElite
    )
}

/**
 * Compares the raw number with each constant's number; null, or a number that no constant carries,
 * falls back to None instead of failing.
 */
private fun mapToMeetingsType(value: Int?): MeetingsFormat {

    return MeetingsFormat.values().firstOrNull {
        value != null && it.number == value
    } ?: MeetingsFormat.None
}
