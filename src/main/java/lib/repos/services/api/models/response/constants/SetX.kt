/*
 * Describes one set by id, name, cost and three image strings, and nests its SetXX entries. Every
 * field defaults to null, and url alone is var, so it can be reassigned after construction.
 */
package lib.repos.services.api.models.response.constants

data class SetX(
    val cost: Int? = null,
    val id: Long? = null,
    val img_set: String? = null,
    val img_setico: String? = null,
    val img_stick: String? = null,
    val name: String? = null,
    val new: Int? = null,
    val set: List<SetXX>? = null,
    var url: String? = null
)
