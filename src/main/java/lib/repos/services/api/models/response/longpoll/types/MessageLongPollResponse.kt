/*
 * Long-poll message payload with id, text, time and sender User, plus optional attachments, typed
 * as TypeLongPoll.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.lists.User

data class MessageLongPollResponse(
        @NameRes
        val muid: String?,

        @NameRes
        val msg: String?,

        @NameRes
        val time: Long?,

        @NameRes
        val prof: User?,

        @NameRes
        var attach: List<Map<String, String>>? = null

) : TypeLongPoll
