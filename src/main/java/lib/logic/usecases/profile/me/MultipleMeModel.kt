/*
 * Pairs a structure with its selected value and title.
 */
package lib.logic.usecases.profile.me

import lib.logic.usecases.structures.MultipleStructureModel

data class MultipleMeModel(
    val activeValue: Int?,
    val activeTitle: String?,
    val structure: MultipleStructureModel
)
