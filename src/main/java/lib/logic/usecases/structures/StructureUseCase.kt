/*
 * Declares every structure lookup twice, as a one-shot suspend call and as a Flow, with both
 * results wrapped in Data. Range lookups (age, password, name) return a single model, while
 * appearance, identity and orientation lookups return a multiple model.
 */
package lib.logic.usecases.structures

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Data
import lib.repos.services.api.constants.parameters.Gender

interface StructureUseCase {

    /**
     * isForceUpdate defaults to false on every method, so callers must opt in to it.
     */
    suspend fun getAgeRange(isForceUpdate: Boolean = false): Data<SingleStructureModel>
    fun getAgeRangeFlow(isForceUpdate: Boolean = false): Flow<Data<SingleStructureModel>>

    /**
     * Only the multiple-model lookups take a gender, matching mapToMultipleStructureModel, the
     * only mapper with a gender parameter.
     */
    suspend fun getAppear(gender: Gender, isForceUpdate: Boolean = false): Data<MultipleStructureModel>
    fun getAppearFlow(gender: Gender, isForceUpdate: Boolean = false): Flow<Data<MultipleStructureModel>>

    suspend fun getIdentities(gender: Gender, isForceUpdate: Boolean = false): Data<MultipleStructureModel>
    fun getIdentitiesFlow(gender: Gender, isForceUpdate: Boolean = false): Flow<Data<MultipleStructureModel>>

    suspend fun getOrientation(gender: Gender, isForceUpdate: Boolean = false): Data<MultipleStructureModel>
    fun getOrientationFlow(gender: Gender, isForceUpdate: Boolean = false): Flow<Data<MultipleStructureModel>>

    suspend fun getPasswordRange(isForceUpdate: Boolean = false): Data<SingleStructureModel>
    fun getPasswordRangeFlow(isForceUpdate: Boolean = false): Flow<Data<SingleStructureModel>>

    suspend fun getNameRange(isForceUpdate: Boolean = false): Data<SingleStructureModel>
    fun getNameRangeFlow(isForceUpdate: Boolean = false): Flow<Data<SingleStructureModel>>
}
