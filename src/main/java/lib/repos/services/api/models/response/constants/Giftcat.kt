/*
 * Groups a nullable list of Gift items under its own id and name.
 */
package lib.repos.services.api.models.response.constants

data class Giftcat(
    val gifts: List<Gift>? = null,
    val id: Long? = null,
    val name: String? = null
)
