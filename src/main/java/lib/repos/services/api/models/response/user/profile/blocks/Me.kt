/*
 * Holds a profile block of optional values: twenty integers, one string and one string-to-integer
 * map.
 */
package lib.repos.services.api.models.response.user.profile.blocks

/**
 * Every parameter defaults to null, so the class can be built with no arguments and changed one
 * field at a time through copy().
 */
data class Me(
    val activityo: String? = null,
    val body: Int? = null,
    val carexist: Int? = null,
    val child: Int? = null,
    val coloreye: Int? = null,
    val drink: Int? = null,
    val education: Int? = null,
    val finpos: Int? = null,
    val habit: Int? = null,
    val head: Int? = null,
    val height: Int? = null,
    val marr: Int? = null,
    val pets: Int? = null,
    val slang: Map<String, Int>? = null,
    val smoke: Int? = null,
    val sport: Int? = null,
    val tattoo: Int? = null,
    val weight: Int? = null,
    val orient: Int? = null,
    val appear: Int? = null,
    val identity: Int? = null,
    val sexrole: Int? = null
)
