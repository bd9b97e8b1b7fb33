/*
 * A TypeLongPoll that bundles a VideoCallAttach, a Prof and two integer fields. All four default
 * to null.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.Prof

data class VideoCallLongPollResponse(
    val act: Int? = null,
    val attach: VideoCallAttach? = null,
    val prof: Prof? = null,
    val timestamp: Int? = null
) : TypeLongPoll
