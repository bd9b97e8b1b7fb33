/*
 * Holds the nullable balance, elite_t, payment and pstn counters of one long-poll attachment.
 */
package lib.repos.services.api.models.response.longpoll.types

data class AttachEliteLongPoll (
    val balance: Long?,
    val elite_t: Long?,
    val payment: Long?,
    val pstn_city: Int?,
    val pstn_site: Int?,
)
