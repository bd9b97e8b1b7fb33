/*
 * Wraps a single optional id, which is null when not given.
 */
package lib.repos.services.api.models.response.constants

data class Background(
    val id: Long? = null
)
