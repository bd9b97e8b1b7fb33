/*
 * Holds a keyed, optionally titled list of value items together with their field type.
 */
package lib.logic.usecases.structures

import lib.repos.services.api.constants.parameters.StructureFieldType

data class MultipleStructureModel(
    val key: String,
    val title: String? = null,
    val items: List<ValueStructureModel>,
    val type: StructureFieldType
)
