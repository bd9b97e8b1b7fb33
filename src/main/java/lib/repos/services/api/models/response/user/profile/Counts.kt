/*
 * Holds a set of profile counters that implement BaseCounts, so code written against that
 * interface can read these values.
 */
package lib.repos.services.api.models.response.user.profile

import lib.repos.services.api.models.response.user.BaseCounts

/**
 * Every counter is a nullable Long that defaults to null, so an absent value stays null instead of
 * becoming zero; callers must handle null before doing arithmetic.
 */
data class Counts(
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
    override val trans_new: Long? = null
) : BaseCounts
