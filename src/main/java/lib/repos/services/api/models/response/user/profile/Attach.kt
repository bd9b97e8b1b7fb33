/*
 * Optional attachment data that an Event can carry; every field defaults to null.
 */
package lib.repos.services.api.models.response.user.profile

data class Attach(
    val accept: Int? = null,
    val album: Int? = null,
    val foto: Int? = null,
    val item_type: String? = null,
    val type: String? = null
)
