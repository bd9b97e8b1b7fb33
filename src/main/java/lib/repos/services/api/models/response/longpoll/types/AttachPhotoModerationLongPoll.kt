/*
 * Holds the nullable accept, item_type, foto and album values of one long-poll attachment.
 */
package lib.repos.services.api.models.response.longpoll.types

data class AttachPhotoModerationLongPoll (
    val accept: Int?,
    val item_type: String?,
    val foto: Int?,
    val album: Int?
)
