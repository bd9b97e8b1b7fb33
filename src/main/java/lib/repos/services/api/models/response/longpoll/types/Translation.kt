/*
 * Describes one translation with all-nullable fields; its translation string is what
 * StopTrLongPollResponse compares with a stream id, and top nests a Top with overlapping counter
 * names.
 */
package lib.repos.services.api.models.response.longpoll.types

data class Translation(
    val all_subscribers: Int?,
    val audio: Int?,
    val ban: Int?,
    val chat_id: Int?,
    val client_label: String?,
    val duration: Int?,
    val group: Int?,
    val isgroup: Int?,
    val last_webrtc_label: Int?,
    val likes: Int?,
    val pass: String?,
    val presenters: Int?,
    val snapshot: String?,
    val source: Int?,
    val subscribers: Int?,
    val sum: Int?,
    val top: Top?,
    val translation: String?,
    val tries_count: Int?,
    val webrtc_label: String?,
    val webrtc_label_bad: Int?
)
