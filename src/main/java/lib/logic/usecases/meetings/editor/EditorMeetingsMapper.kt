package lib.logic.usecases.meetings.editor

import lib.logic.extensions.getFromAge
import lib.logic.extensions.getToAge
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * A null profile still yields a request with the first argument set to 0 and pol left null; the
 * age bounds then come from getFromAge and getToAge called on null.
 */
internal fun mapToAddMeetingsRequest(
    item: ProfileResponse?
): AddMeetingsRequest {
    return AddMeetingsRequest(
        0,
        pol = item?.blocks?.meet?.m_pol?.mapToGender(),
        yearFrom = item.getFromAge(),
        yearTo = item.getToAge(),
    )
}
