/*
 * Holds a keyed range whose maximum is required and whose minimum and title are optional.
 */
package lib.logic.usecases.structures

data class SingleStructureModel(
    val key: String,
    val max: Int,
    val title: String? = null,
    val min: Int? = null
)
