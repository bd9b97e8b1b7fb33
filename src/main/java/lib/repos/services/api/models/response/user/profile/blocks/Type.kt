/*
 * Holds six nullable Int fields, each null by default, so Type() is valid.
 */
package lib.repos.services.api.models.response.user.profile.blocks

data class Type(
    val body: Int? = null,
    val coloreye: Int? = null,
    val head: Int? = null,
    val height: Int? = null,
    val tattoo: Int? = null,
    val weight: Int? = null
)
