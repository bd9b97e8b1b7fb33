/*
 * Registry tying each long-poll type name to a model class that implements TypeLongPoll. Each enum
 * constant carries its class in clazz, and the two from functions in the companion search the
 * constants in declaration order, one by name and one by class. A lookup by name gives the
 * constant whose class can then be used, and a lookup by class gives back the constant and hence
 * its name. Both return null when nothing matches.
 */
package lib.repos.services.api.models.response.longpoll

import lib.repos.services.api.models.response.longpoll.types.CountsLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.DonateTrLongPoll
import lib.repos.services.api.models.response.longpoll.types.EventLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.GalleryLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.IsReadLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.LPEStatTr
import lib.repos.services.api.models.response.longpoll.types.MessageLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.NewTrLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.PartnerAddLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.PartnerDelLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.PartnerSelectLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.PartnerUnselectLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.PopupLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.StopTrLongPollResponse
import lib.repos.services.api.models.response.longpoll.types.VideoCallLongPollResponse

/**
 * Constant names are compared verbatim to incoming strings, so renaming one, even only its case,
 * changes which type names resolve.
 */
enum class TypesLongPoll(val clazz: Class<out TypeLongPoll>) {
    count(clazz = CountsLongPollResponse::class.java),
    mess(clazz = MessageLongPollResponse::class.java),
    isread(clazz = IsReadLongPollResponse::class.java),
    event(clazz = EventLongPollResponse::class.java),
    popup(clazz = PopupLongPollResponse::class.java),
    gallery(clazz = GalleryLongPollResponse::class.java),
    new_tr(clazz = NewTrLongPollResponse::class.java),
    donate_tr(clazz = DonateTrLongPoll::class.java),
    stat_tr(clazz = LPEStatTr::class.java),
    stop_tr(clazz = StopTrLongPollResponse::class.java),
    partner_add(clazz = PartnerAddLongPollResponse::class.java),
    partner_del(clazz = PartnerDelLongPollResponse::class.java),
    partner_select(clazz = PartnerSelectLongPollResponse::class.java),
    partner_unselect(clazz = PartnerUnselectLongPollResponse::class.java),
    video_call(clazz = VideoCallLongPollResponse::class.java);

    companion object {
        /**
         * Case-sensitive exact match on the name; null or an unknown string such as MESS or newtr
         * returns null.
         */
        fun from(type: String?) = values().find { it.name == type }
        /**
         * Reverse lookup; each constant here has a distinct class, so at most one matches, and
         * subclasses of a listed class do not match.
         */
        fun from(clazz: Class<out TypeLongPoll>) = values().find { it.clazz == clazz }
    }
}
