package lib.logic.managers.data.update

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Data
import lib.repos.models.Error

interface UpdateModelManager<T> {
    val typeDefault: TypeDefaultModel?
    val typeUpdate: TypeUpdateModel
    val model: Flow<T?>
    val update: Flow<Boolean?>
    val error: Flow<Error?>

    suspend fun getUpdateModel(): T?

    suspend fun setDefaultModel(
        item: T?
    )

    suspend fun setUpdateModel(
        item: T?
    )

    fun setError(
        item: Error?
    )

    /**
     * The action defaults to save and gets the edited model and the nullable old one, matching
     * save's item and old; apply is optional.
     */
    fun update(
        action: suspend (T, T?) -> Data<T> = this::save,
        apply: ((T) -> T?)? = null
    )

    /**
     * old defaults to null when no earlier model is given.
     */
    suspend fun save(
        item: T,
        old: T? = null
    ): Data<T>

    fun compare(
        first: T?,
        second: T?
    ): Boolean
}
