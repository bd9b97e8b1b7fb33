/*
 * Long-poll payload pairing a nullable UserResponse with a nullable time value, typed as
 * TypeLongPoll.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.search.UserResponse

data class IsReadLongPollResponse(
        @NameRes val prof: UserResponse?,
        @NameRes val time: Long?
) : TypeLongPoll
