/*
 * Holds a single nullable Int field, orient, which defaults to null.
 */
package lib.repos.services.api.models.response.user.profile.blocks

data class Sexpref(
    val orient: Int? = null
)
