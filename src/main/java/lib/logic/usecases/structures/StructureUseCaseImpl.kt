/*
 * Exposes parts of the registration structure, either as Data results or as flows that emit one
 * item. Every public getter picks a block key and an entity key and passes them to one of two
 * private fetchers. Those fetchers load the whole structure from RegistrationRepository on the
 * injected dispatcher and cut out the requested part. Identity, orientation and appearance also
 * take a Gender and map to MultipleStructureModel, while the name, age and password ranges map to
 * SingleStructureModel. The Flow variants wrap the same suspend calls.
 */
package lib.logic.usecases.structures

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.services.api.constants.parameters.Blocks
import lib.repos.services.api.constants.parameters.Gender

/**
 * Holds no mutable state; both dependencies are fixed at construction.
 */
class StructureUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository
) : StructureUseCase {

    /**
     * Fetches the full structure and narrows it to one gender-dependent entry. A repository Error
     * is returned unchanged, while a Success whose mapping yields null becomes a Common error, so
     * callers never get a Success with missing content.
     */
    private suspend fun getBlockMultiple(
        block: String,
        entity: String,
        gender: Gender,
        isForceUpdate: Boolean
    ): Data<MultipleStructureModel> {
        return withContext(dispatcher) {
            // isForceUpdate is passed straight through, and each call asks the repository again;
            // nothing is kept here.
            val data = registrationRepository.getStructure(isForceUpdate)
            when (data) {
                is Error -> data
                is Success -> {
                    data.value.mapToMultipleStructureModel(block, entity, gender)
                        ?.let { Success(it) }
                        ?: Error(ErrorType.Common("Wrong data format"))
                }
            }
        }
    }

    /**
     * Follows the same path as getBlockMultiple but without a gender filter, for entries that map
     * to a single range model.
     */
    private suspend fun getBlockSingle(
        block: String,
        entity: String,
        isForceUpdate: Boolean
    ): Data<SingleStructureModel> {
        return withContext(dispatcher) {
            val data = registrationRepository.getStructure(isForceUpdate)
            when (data) {
                is Error -> data
                is Success -> {
                    data.value.mapToSingleStructureModel(block, entity)
                        ?.let { Success(it) }
                        ?: Error(ErrorType.Common("Wrong data format"))
                }
            }
        }
    }

    private fun getBlockMultipleFlow(
        block: String,
        entity: String,
        gender: Gender,
        isForceUpdate: Boolean
    ): Flow<Data<MultipleStructureModel>> {
        // This is a cold flow: the fetch runs only when the flow is collected, runs again on every
        // collection, and emits one Data value.
        return flow { emit(getBlockMultiple(block, entity, gender, isForceUpdate)) }
            .flowOn(dispatcher)
    }

    private fun getBlockSingleFlow(
        block: String,
        entity: String,
        isForceUpdate: Boolean
    ): Flow<Data<SingleStructureModel>> {
        return flow { emit(getBlockSingle(block, entity, isForceUpdate)) }
            .flowOn(dispatcher)
    }

    /**
     * The block key is the lowercased simple class name, so Blocks.Me gives "me"; the entity key
     * is the member's name.
     */
    override suspend fun getIdentities(gender: Gender, isForceUpdate: Boolean): Data<MultipleStructureModel> {
        return getBlockMultiple(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.identity.name,
            gender,
            isForceUpdate
        )
    }

    /**
     * Uses the same keys as getIdentities, delivered as a flow that emits once.
     */
    override fun getIdentitiesFlow(gender: Gender, isForceUpdate: Boolean): Flow<Data<MultipleStructureModel>> {
        return getBlockMultipleFlow(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.identity.name,
            gender,
            isForceUpdate
        )
    }

    override suspend fun getOrientation(gender: Gender, isForceUpdate: Boolean): Data<MultipleStructureModel> {
        return getBlockMultiple(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.orient.name,
            gender,
            isForceUpdate
        )
    }

    override fun getOrientationFlow(gender: Gender, isForceUpdate: Boolean): Flow<Data<MultipleStructureModel>> {
        return getBlockMultipleFlow(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.orient.name,
            gender,
            isForceUpdate
        )
    }

    override suspend fun getAppear(gender: Gender, isForceUpdate: Boolean): Data<MultipleStructureModel> {
        return getBlockMultiple(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.appear.name,
            gender,
            isForceUpdate
        )
    }

    override fun getAppearFlow(gender: Gender, isForceUpdate: Boolean): Flow<Data<MultipleStructureModel>> {
        return getBlockMultipleFlow(
            Blocks.Me::class.java.simpleName.lowercase(),
            Blocks.Me.appear.name,
            gender,
            isForceUpdate
        )
    }

    /**
     * Uses the alias of name_ rather than its name, unlike the other entity keys here.
     */
    override suspend fun getNameRange(isForceUpdate: Boolean): Data<SingleStructureModel> {
        return getBlockSingle(
            Blocks.Main::class.java.simpleName.lowercase(),
            Blocks.Main.name_.alias,
            isForceUpdate
        )
    }

    override suspend fun getAgeRange(isForceUpdate: Boolean): Data<SingleStructureModel> {
        return getBlockSingle(
            Blocks.Main::class.java.simpleName.lowercase(),
            Blocks.Main.age.name,
            isForceUpdate
        )
    }

    /**
     * Reads from the Const block, whose key is "const", while the name and age ranges read from
     * "main".
     */
    override suspend fun getPasswordRange(isForceUpdate: Boolean): Data<SingleStructureModel> {
        return getBlockSingle(
            Blocks.Const::class.java.simpleName.lowercase(),
            Blocks.Const.password.name,
            isForceUpdate
        )
    }

    /**
     * The flow getters below use the same block and entity keys as their suspend counterparts
     * above.
     */
    override fun getNameRangeFlow(isForceUpdate: Boolean): Flow<Data<SingleStructureModel>> {
        return getBlockSingleFlow(
            Blocks.Main::class.java.simpleName.lowercase(),
            Blocks.Main.name_.alias,
            isForceUpdate
        )
    }

    override fun getAgeRangeFlow(isForceUpdate: Boolean): Flow<Data<SingleStructureModel>> {
        return getBlockSingleFlow(
            Blocks.Main::class.java.simpleName.lowercase(),
            Blocks.Main.age.name,
            isForceUpdate
        )
    }

    override fun getPasswordRangeFlow(isForceUpdate: Boolean): Flow<Data<SingleStructureModel>> {
        return getBlockSingleFlow(
            Blocks.Const::class.java.simpleName.lowercase(),
            Blocks.Const.password.name,
            isForceUpdate
        )
    }
}
