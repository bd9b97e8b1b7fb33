/*
 * Requires a login; type and id are optional and default to null.
 */
package lib.repos.services.api.models.request.meetings

data class StatusMeetingRequest(
    val login: String,
    val type: Int? = null,
    val id: String? = null
)
