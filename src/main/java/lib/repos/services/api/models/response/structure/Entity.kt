/*
 * Holds a keyed entity's type, description, min and max, plus three nullable Field lists.
 */
package lib.repos.services.api.models.response.structure

data class Entity(
    val desc: String? = null,
    val key: String? = null,
    val max: Int? = null,
    val min: Int? = null,
    val type: String? = null,
    val fields: List<Field>? = null,
    val fields_w: List<Field>? = null,
    val fields_m: List<Field>? = null,
)
