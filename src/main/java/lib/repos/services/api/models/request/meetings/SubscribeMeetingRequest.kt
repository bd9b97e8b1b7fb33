/*
 * Requires an id; login and type are optional and default to null.
 */
package lib.repos.services.api.models.request.meetings

data class SubscribeMeetingRequest(
    val id: String,
    val login: String? = null,
    val type: Int? = null
)
