/*
 * Groups a list of Animation entries under an optional category number.
 */
package lib.repos.services.api.models.response.constants

data class Animacat(
    val animations: List<Animation>? = null,
    val category: Int? = null
)
