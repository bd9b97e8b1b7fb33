/*
 * Top-level holder whose animacat list nests Animacat groups, each holding Animation items.
 */
package lib.repos.services.api.models.response.constants

data class Animations(
    val anim: String? = null,
    val animacat: List<Animacat>? = null,
    val img: String? = null
)
