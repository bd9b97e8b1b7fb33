/*
 * Long-poll payload holding a raw action code, a StatProf and a Translation, with a derived enum
 * view of the code.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll

data class LPEStatTr(
        @NameRes
        val action: Int?,

        @NameRes
        val prof: StatProf?,

        @NameRes
        val translation: Translation?,
) : TypeLongPoll {

    /**
     * Recomputed on each read by scanning StatTrAction for the first equal action; no match yields
     * TRANSLATION_NOTIF_POLL_NONE.
     */
    val actionType: StatTrAction
        get() = StatTrAction.values().firstOrNull { it.action == action } ?: StatTrAction.TRANSLATION_NOTIF_POLL_NONE
}
