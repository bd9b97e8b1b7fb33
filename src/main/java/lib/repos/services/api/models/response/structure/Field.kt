/*
 * Pairs a text string with an integer value, each null unless supplied.
 */
package lib.repos.services.api.models.response.structure

data class Field(
    val text: String? = null,
    val value: Int? = null,
)
