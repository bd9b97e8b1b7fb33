/*
 * Long-poll payload holding an optional Translation that can be matched against a stream id.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll

data class StopTrLongPollResponse(
    val translation: Translation?
): TypeLongPoll {

    /**
     * Returns false when translation or its translation string is null, because null never equals
     * the non-null streamId.
     */
    fun equalsTranslation(streamId:String) = translation?.translation == streamId


}
