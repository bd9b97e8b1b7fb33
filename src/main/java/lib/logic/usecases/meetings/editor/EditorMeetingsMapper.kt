package lib.logic.usecases.meetings.editor

import lib.logic.extensions.fromAge
import lib.logic.extensions.toAge
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * A null profile still yields a request with the first argument set to 0 and sex left null; the
 * age bounds then come from fromAge and toAge read on null.
 */
internal fun ProfileResponse?.mapToAddMeetingsRequest(): AddMeetingsRequest {
    return AddMeetingsRequest(
        0,
        sex = this?.blocks?.meet?.m_pol?.mapToGender(),
        fromAge = fromAge,
        toAge = toAge,
    )
}
