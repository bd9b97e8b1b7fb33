/*
 * Holds a profile block of fourteen optional integer values, none of them required.
 */
package lib.repos.services.api.models.response.user.profile.blocks

/**
 * Every parameter defaults to null, so any value left out stays null rather than zero.
 */
data class Filter(
    val age: Int? = null,
    val car: Int? = null,
    val child: Int? = null,
    val drink: Int? = null,
    val geo: Int? = null,
    val home: Int? = null,
    val onoff: Int? = null,
    val pets: Int? = null,
    val photo: Int? = null,
    val proof: Int? = null,
    val purp: Int? = null,
    val rude: Int? = null,
    val sex: Int? = null,
    val smoke: Int? = null
)
