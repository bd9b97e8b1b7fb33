/*
 * Holds meeting-profile options: the age range defaults to 18 and 99, other fields to null, and
 * queries to an empty map.
 */
package lib.repos.services.api.models.request.users

import lib.repos.services.api.constants.parameters.Gender

data class MeetProfileRequest(
    val fromAge: Int? = 18,
    val toAge: Int? = 99,
    val oppositeSex: Gender? = null,
    val purpose: Int? = null,
    val companionDesc: String? = null,
    val selfDesc: String? = null,
    val queries: Map<String, String> = emptyMap()
)
