/*
 * Groups the values for adding a meeting; type is required, while form, description, sex and the
 * age bounds default to null.
 */
package lib.repos.services.api.models.request.meetings

import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.MeetingsFormat

data class AddMeetingsRequest(
    val type: Int,
    val form: MeetingsFormat? = null,
    val description: String? = null,
    val sex: Gender? = null,
    val fromAge: Int? = null,
    val toAge: Int? = null,
)
