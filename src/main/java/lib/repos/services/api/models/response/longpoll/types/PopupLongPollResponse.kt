/*
 * Long-poll payload with a nullable message text and time, typed as TypeLongPoll.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll

data class PopupLongPollResponse(
        @NameRes
        val msg: String?,

        @NameRes
        val time: Long?) : TypeLongPoll
