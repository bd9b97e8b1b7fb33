/*
 * Wraps an optional list of photo entries, defaulting to null.
 */
package lib.repos.services.api.models.response.user.photo.ext

data class Data(
    val data: List<DataX>? = null
)
