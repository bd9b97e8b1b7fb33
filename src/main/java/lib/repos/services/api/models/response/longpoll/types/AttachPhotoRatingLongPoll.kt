/*
 * Pairs a nullable foto number with a nullable Payload object.
 */
package lib.repos.services.api.models.response.longpoll.types

data class AttachPhotoRatingLongPoll (
    val foto: Int?,
    val payload: Payload?
)
