/*
 * Holds one photo entry, with eight nullable string fields that all default to null.
 */
package lib.repos.services.api.models.response.user.photo.ext

data class DataX(
    val album_id: String? = null,
    val id: String? = null,
    val name: String? = null,
    val order: String? = null,
    val permalink: String? = null,
    val timestamp: String? = null,
    val url: String? = null,
    val url_t: String? = null
)
