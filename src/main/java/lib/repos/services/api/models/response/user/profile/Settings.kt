/*
 * Groups profile settings as nullable integers defaulting to null, so an unset setting stays
 * distinguishable from an explicit zero.
 */
package lib.repos.services.api.models.response.user.profile

data class Settings(
    val emailnotify: Int? = null,

    val emailscribe: Int? = null,

    val keeponline: Int? = null,

    val pushbegin: Int? = null,

    val pushend: Int? = null,

    val pushnotify: Int? = null,

    val pushsound: Int? = null,

    val webpush: Int? = null,

    val dating: Int? = null
)
