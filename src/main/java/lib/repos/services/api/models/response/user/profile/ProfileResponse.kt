/*
 * Holds one user's profile as returned in a response. It combines the common user fields required
 * by BaseUser with profile-only data such as counts, settings, events and subscription. Every
 * property is nullable and defaults to null, so an instance can be built from any subset of
 * values, and an absent value reads as null rather than causing a failure.
 */
package lib.repos.services.api.models.response.user.profile

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.user.ExtInterests
import lib.repos.services.api.models.response.user.profile.blocks.Blocks

/**
 * As a data class, its generated equals, hashCode, toString, copy and componentN functions cover
 * every constructor property, including the overridden BaseUser ones. For example, copy(name =
 * "x") returns a new profile and leaves the original unchanged, because all properties are val.
 * BaseResponse() runs that superclass's no-argument constructor. Callers must null-check each
 * field, for example with age?.let, since even login and uid may be null.
 */
data class ProfileResponse(
    val auth_type: Int? = null,
    val counts: Counts? = null,
    val elite_trial: Int? = null,
    val elitevc: Int? = null,
    val elitevip: Int? = null,
    val elite_t: Long? = null,
    val fulness: Int? = null,
    val gifts: Int? = null,
    val host: String? = null,
    val invisible: Int? = null,
    val is_call_offer: Int? = null,
    val is_disable_income_call: Int? = null,
    val is_video_call: Int? = null,
    val karma: String? = null,
    val likesblocked: Int? = null,
    val mysticks: List<Int?>? = null,
    val proofnum: Int? = null,
    val settings: Settings? = null,
    val split_payment: Int? = null,
    val vip: Int? = null,
    val wizard_disabled: Int? = null,
    val events: List<Event>? = null,
    val moderation: Int? = null,
    val subscription: Subscription? = null,
    override val login: String? = null,
    override val name: String? = null,
    override val elite: Int? = null,
    override val age: Int? = null,
    override val birth: String? = null,
    override val sex: Int? = null,
    override val blocks: Blocks? = null,
    override val client: Int? = null,
    override val city: Int? = null,
    override val city_n: String? = null,
    override val country: Int? = null,
    override val country_n: String? = null,
    override val region: Int? = null,
    override val region_n: String? = null,
    override val intim: Int? = null,
    override val lang: String? = null,
    override val live: Int? = null,
    override val nick: String? = null,
    override val phone: Int? = null,
    override val photo: Int? = null,
    override val photos: List<Photo>? = null,
    override val proof: Int? = null,
    override val rank: Int? = null,
    override val uid: String? = null,
    override val zodiac: Int? = null,
    override val zodiac_n: String? = null,
    override val status: String? = null,
    override val foto: String? = null,
    override val aura: String? = null,
    override val aura_hint_id: Long? = null,
    override val ext_interests: ExtInterests? = null,
    override val map_lat: Double? = null,
    override val map_lon: Double? = null,
    override val map_x: Long? = null,
    override val map_y: Long? = null
) : BaseResponse(), BaseUser
