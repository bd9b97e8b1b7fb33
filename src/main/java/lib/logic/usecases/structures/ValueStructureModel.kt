/*
 * Holds one option: an integer value and its title text.
 */
package lib.logic.usecases.structures

data class ValueStructureModel(
    val value: Int,
    val title: String
)
