/*
 * Maps each long-poll notification kind to a fixed integer code, numbered 0 to 9.
 */
package lib.repos.services.api.models.response.longpoll.types

/**
 * For every constant, action equals its ordinal.
 */
enum class StatTrAction(val action: Int) {
    TRANSLATION_NOTIF_POLL_NONE(0),
    TRANSLATION_NOTIF_POLL_START(1),
    TRANSLATION_NOTIF_POLL_SUB(2),
    TRANSLATION_NOTIF_POLL_UNSUB(3),
    TRANSLATION_NOTIF_POLL_LIKE(4),
    TRANSLATION_NOTIF_POLL_DONATE(5),
    TRANSLATION_NOTIF_POLL_AUDIO(6),
    TRANSLATION_NOTIF_POLL_PAR_ADD(7),
    TRANSLATION_NOTIF_POLL_PAR_DEL(8),
    TRANSLATION_NOTIF_POLL_STOP(9)
}
