/*
 * Pairs an optional Attach with an id and a time, all nullable.
 */
package lib.repos.services.api.models.response.user.profile

data class Event(
    val attach: Attach? = null,
    val id: Long? = null,
    val time: Int? = null
)
