/*
 * Holds a nullable Long id, name and Int show, each defaulting to null.
 */
package lib.repos.services.api.models.response.constants

data class Gift(
    val id: Long? = null,
    val name: String? = null,
    val show: Int? = null
)
