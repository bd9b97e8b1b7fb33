/*
 * Models one user entry in a list response as a data class that implements BaseUser by overriding
 * its shared profile properties. It adds list-specific fields such as contact_ts, own_like,
 * usr_like, inmess, outmess, newmess, the is_* call fields and an attached MessageChat. It only
 * holds data and has no methods beyond those a data class generates.
 */
package lib.repos.services.api.models.response.user.lists

import lib.repos.services.api.models.response.messaging.chat.MessageChat
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.user.ExtInterests
import lib.repos.services.api.models.response.user.profile.Photo
import lib.repos.services.api.models.response.user.profile.blocks.Blocks

/**
 * Every property is nullable and defaults to null, so a User can be built from any subset of
 * values; for example, User(uid = "a") leaves the other 47 properties null. The generated equals,
 * hashCode, toString and copy cover all 48 constructor properties. Any new abstract property added
 * to BaseUser must also get an override here.
 */
data class User(
    val contact_ts: Long? = null,
    val dbllike: Int? = null,
    val fid: Int? = null,
    val inmess: Int? = null,
    val is_allow_video_call: Int? = null,
    val is_call_offer: Int? = null,
    val is_disable_income_call: Int? = null,
    val is_video_call: Int? = null,
    val message: MessageChat? = null,
    val newmess: Int? = null,
    val outmess: Int? = null,
    val own_like: Int? = null,
    val usr_like: Int? = null,
    override val age: Int? = null,
    override val birth: String? = null,
    override val blocks: Blocks? = null,
    override val city: Int? = null,
    override val city_n: String? = null,
    override val client: Int? = null,
    override val country: Int? = null,
    override val country_n: String? = null,
    override val elite: Int? = null,
    override val foto: String? = null,
    override val intim: Int? = null,
    override val lang: String? = null,
    override val live: Int? = null,
    override val login: String? = null,
    override val name: String? = null,
    override val nick: String? = null,
    override val phone: Int? = null,
    override val photo: Int? = null,
    override val photos: List<Photo>? = null,
    override val proof: Int? = null,
    override val rank: Int? = null,
    override val region: Int? = null,
    override val region_n: String? = null,
    override val sex: Int? = null,
    override val status: String? = null,
    override val uid: String? = null,
    override val zodiac: Int? = null,
    override val zodiac_n: String? = null,
    override val aura: String? = null,
    override val aura_hint_id: Long? = null,
    override val ext_interests: ExtInterests? = null,
    override val map_lat: Double? = null,
    override val map_lon: Double? = null,
    override val map_x: Long? = null,
    override val map_y: Long? = null,
) : BaseUser
