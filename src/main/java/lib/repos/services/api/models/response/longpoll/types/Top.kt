/*
 * Holds nullable integer counters whose names also appear in Translation.
 */
package lib.repos.services.api.models.response.longpoll.types

data class Top(
    val ban: Int?,
    val duration: Int?,
    val likes: Int?,
    val sum: Int?,
    val tries_count: Int?
)
