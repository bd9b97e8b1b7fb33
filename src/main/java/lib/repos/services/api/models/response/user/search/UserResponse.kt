/*
 * Holds one user record from an API response as an immutable data class, joining the shared user
 * properties that BaseUser declares with fifteen fields of its own that come first in the
 * constructor.
 */
package lib.repos.services.api.models.response.user.search

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.user.BaseUser
import lib.repos.services.api.models.response.user.ExtInterests
import lib.repos.services.api.models.response.user.profile.Photo
import lib.repos.services.api.models.response.user.profile.blocks.Blocks

/**
 * Every constructor parameter defaults to null, so a record can be built from any subset of
 * fields, and an absent field reads as null rather than failing; callers must null-check each
 * value. As a data class, its equals, hashCode, toString and copy cover all fifty constructor
 * properties, so two records differ if any one field differs. The thirty-five override properties
 * satisfy BaseUser, so code typed against that interface can read this record without knowing its
 * concrete type.
 */
data class UserResponse(
    val ava_idx: String? = null,
    val dbllike: Int? = null,
    val design_avatar: Int? = null,
    val time: Long? = null,
    val interests: List<String>? = null,
    val own_like: Int? = null,
    val usr_like: Int? = null,
    val lastvisit: Long? = null,
    val distance: Long? = null,
    val torso_desc: TorsoDesc? = null,
    val torso_photos: Int? = null,
    val is_call_offer: Int? = null,
    val is_allow_video_call: Int? = null,
    val is_disable_income_call: Int? = null,
    val is_video_call: Int? = null,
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
