/*
 * Wraps a nullable list of MessageChat entries with count and has_more, all defaulting to null.
 */
package lib.repos.services.api.models.response.messaging.chat

import lib.repos.services.api.models.response.base.BaseResponse

data class MessagesChatResponse(
    val count: Int? = null,
    val has_more: Int? = null,
    val messages: List<MessageChat>? = null
) : BaseResponse()
