/*
 * Groups five nullable Int fields; unlike its sibling types it does not implement TypeLongPoll.
 */
package lib.repos.services.api.models.response.longpoll.types

data class Payload(
        @NameRes
        val adult: Int?,

        @NameRes
        val medical: Int?,

        @NameRes
        val racy: Int?,

        @NameRes
        val spoof: Int?,

        @NameRes
        val violence: Int?
)
