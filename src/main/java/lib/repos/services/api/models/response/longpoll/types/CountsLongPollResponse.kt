/*
 * Holds twenty nullable Long counters that all default to null, so an instance can be built from
 * any subset of them. Every property overrides a member of BaseCounts, and the class also
 * implements TypeLongPoll, so one object can be passed wherever either type is expected.
 */
package lib.repos.services.api.models.response.longpoll.types

import lib.repos.services.api.models.response.longpoll.TypeLongPoll
import lib.repos.services.api.models.response.user.BaseCounts

data class CountsLongPollResponse(
    override val chatmess: Long? = null,
    override val cntnw: Long? = null,
    override val cnton: Long? = null,
    override val cntup: Long? = null,
    override val lenta_new: Long? = null,
    override val like_me: Long? = null,
    override val like_new: Long? = null,
    override val look_day: Long? = null,
    override val look_month: Long? = null,
    override val look_new: Long? = null,
    override val look_week: Long? = null,
    override val meetsub_new: Long? = null,
    override val mutual: Long? = null,
    override val mutual_new: Long? = null,
    override val newmess: Long? = null,
    override val pstn_city: Long? = null,
    override val pstn_site: Long? = null,
    override val like_self: Long? = null,
    override val tracker: Long? = null,
    override val trans_new: Long? = null,
): TypeLongPoll, BaseCounts
