/*
 * Holds the nullable type and detect_type strings of a long-poll event attachment.
 */
package lib.repos.services.api.models.response.longpoll.types

data class AttachEventLongPoll (
    val type: String?,
    val detect_type: String?)
