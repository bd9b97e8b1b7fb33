/*
 * Bundles optional profile blocks; each defaults to null, so any subset may be present and readers
 * must null-check each one.
 */
package lib.repos.services.api.models.response.user.profile.blocks

data class Blocks(
    val balance: Balance? = null,

    val filter: Filter? = null,

    val me: Me? = null,

    val meet: Meet? = null,

    val self: Self? = null,

    val sexpref: Sexpref? = null,

    val type: Type? = null
)
