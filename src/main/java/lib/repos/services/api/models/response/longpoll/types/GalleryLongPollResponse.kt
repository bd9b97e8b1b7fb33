/*
 * Long-poll payload carrying gallery photo, notice and number fields, all nullable, implementing
 * TypeLongPoll.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll

data class GalleryLongPollResponse(
        @NameRes
        val gal_foto: String?,

        @NameRes
        val gal_notice: String?,

        @NameRes
        val gal_num: Int?,

        @NameRes
        val prof: Any?

) : TypeLongPoll
