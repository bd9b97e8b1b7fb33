/*
 * Holds a user record as nullable values that all default to null, so callers can pass any subset
 * by name and the rest stay null. It meets the BaseUser contract through overriding properties and
 * adds six values of its own.
 */
package lib.repos.services.api.models.response.user

import lib.repos.services.api.models.response.user.profile.Photo
import lib.repos.services.api.models.response.user.profile.blocks.Blocks

/**
 * Being a data class, its equals, hashCode, toString and copy cover every constructor property,
 * including the nested blocks and photos list.
 */
data class Prof(
    val own_like: Int? = null,
    val dbllike: Int? = null,
    val design_avatar: Int? = null,
    val distance: Int? = null,
    val torso_photos: Int? = null,
    val usr_like: Int? = null,
    override val uid: String? = null,
    override val age: Int? = null,
    override val elite: Int? = null,
    override val foto: String? = null,
    override val login: String? = null,
    override val name: String? = null,
    override val sex: Int? = null,
    override val city: Int? = null,
    override val city_n: String? = null,
    override val client: Int? = null,
    override val country: Int? = null,
    override val country_n: String? = null,
    override val ext_interests: ExtInterests? = null,
    override val intim: Int? = null,
    override val lang: String? = null,
    override val live: Int? = null,
    override val nick: String? = null,
    override val phone: Int? = null,
    override val photo: Int? = null,
    override val proof: Int? = null,
    override val region: Int? = null,
    override val region_n: String? = null,
    override val status: String? = null,
    override val zodiac: Int? = null,
    override val zodiac_n: String? = null,
    override val blocks: Blocks? = null,
    override val birth: String? = null,
    override val photos: List<Photo>? = null,
    override val rank: Int? = null,
    override val aura: String? = null,
    override val aura_hint_id: Long? = null,
    override val map_lat: Double? = null,
    override val map_lon: Double? = null,
    override val map_x: Long? = null,
    override val map_y: Long? = null
) : BaseUser
