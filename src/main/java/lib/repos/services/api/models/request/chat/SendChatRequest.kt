/*
 * One chat message sent to a login; queries defaults to an empty map.
 */
package lib.repos.services.api.models.request.chat

data class SendChatRequest(val login: String, val message: String, val mid: String, val queries: Map<String, String> = mapOf())
