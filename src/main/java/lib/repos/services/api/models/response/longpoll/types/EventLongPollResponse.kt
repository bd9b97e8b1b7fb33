/*
 * Long-poll event payload whose constructor parameters all have defaults, so it can be built with
 * no arguments.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.Prof

data class EventLongPollResponse(
		@NameRes
		val time: Long? = 0,

		@NameRes
        val id: Long? = 0,

		@NameRes
        val attach: Any? = null,

		@NameRes
		val prof: Prof? = null,


		) : TypeLongPoll
