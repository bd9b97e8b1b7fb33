/*
 * Long-poll payload type implementing TypeLongPoll, carrying a nullable id, Prof and Translation;
 * no fields have defaults.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.Prof

data class DonateTrLongPoll(

	@NameRes
	val id: Long?,

	@NameRes
	val prof: Prof?,

	@NameRes
	val translation: Translation?,

	) : TypeLongPoll
