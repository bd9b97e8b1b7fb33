/*
 * Groups a list of SetX entries with the same three image strings and reassignable url that SetX
 * carries.
 */
package lib.repos.services.api.models.response.constants

data class Sticks(
    val img_set: String? = null,
    val img_setico: String? = null,
    val img_stick: String? = null,
    val sets: List<SetX>? = null,
    var url: String? = null
)
