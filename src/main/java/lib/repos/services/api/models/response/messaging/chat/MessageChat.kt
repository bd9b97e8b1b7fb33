/*
 * Describes one chat message; attach holds each attachment as a string-keyed map, and all fields
 * default to null.
 */
package lib.repos.services.api.models.response.messaging.chat

data class MessageChat(
    val muid: String? = null,
    val msg: String? = null,
    val status: Int? = null,
    val time: Long? = null,
    val type: Int? = null,
    val attach: List<Map<String, String>>? = null
)
