/*
 * Pages the chat messages for one login, 50 at a time unless limit is set.
 */
package lib.repos.services.api.models.request.chat

data class MessagesChatRequest(val login: String, val limit: Int = 50, val offset: Int? = null)
