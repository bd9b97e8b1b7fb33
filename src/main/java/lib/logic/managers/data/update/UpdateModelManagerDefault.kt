/*
 * Keeps two copies of a model, a default copy that was last seeded or saved and an edited update
 * copy, guarded by one mutex, and publishes changes through three replaying shared flows for the
 * model, errors and save outcomes. setDefaultModel seeds the copies according to typeDefault.
 * update either saves the edited copy as it is, or first transforms it and then emits and saves
 * according to typeUpdate. On success the action's result becomes the new default; on failure the
 * error is emitted. Both update paths return early while the edited copy is null, so a model must
 * be seeded first.
 */
package lib.logic.managers.data.update

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success

abstract class UpdateModelManagerDefault<T : Any>(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UpdateModelManager<T> {

    override val typeUpdate: TypeUpdateModel =
        TypeUpdateModel.None

    override val typeDefault: TypeDefaultModel =
        TypeDefaultModel.Const

    /**
     * conflate lets slow collectors skip intermediate values; distinctUntilChanged uses equals,
     * not the compare override.
     */
    override val model: Flow<T?> get() =
        _model.asSharedFlow().conflate().distinctUntilChanged()

    override val error: Flow<Error?> get() =
        _error.asSharedFlow().conflate()

    override val update: Flow<Boolean?> get() =
        _update.asSharedFlow().conflate()

    abstract override suspend fun save(item: T, old: T?): Data<T>

    override fun compare(first: T?, second: T?): Boolean {
        return first == second
    }

    /**
     * Const replaces the default only while it is still null, so with default A already set, a
     * call with B keeps A and sets the edited copy to B only if that copy is null.
     */
    override suspend fun setDefaultModel(item: T?) = modelMutex
        .withLock {
            when(typeDefault) {
                TypeDefaultModel.Const -> {
                    if(defaultModel == null)
                        defaultModel = item
                    if (updateModel == null) {
                        updateModel = item
                        // A null item is stored but not emitted, so collectors keep the last
                        // replayed value.
                        if(item != null)
                            _model.emit(item)
                    }
                }
                TypeDefaultModel.Vary -> {
                    defaultModel = item
                    updateModel = item
                    if(item != null)
                        _model.emit(item)
                }
                TypeDefaultModel.Mixed -> {
                    defaultModel = item
                    if (updateModel == null) {
                        updateModel = item
                        if(item != null)
                            _model.emit(item)
                    }
                }
                else -> {}
            }
        }

    override suspend fun setUpdateModel(item: T?) = modelMutex
        .withLock {
            updateModel = item
        }

    override suspend fun getUpdateModel(): T? = modelMutex
        .withLock {
            updateModel
        }

    override fun setError(item: Error?) {
        _error.tryEmit(item)
    }

    /**
     * Goes through compare so subclasses can loosen what counts as unchanged.
     */
    private fun isSameModel(): Boolean {
        return compare(defaultModel, updateModel)
    }

    private fun applyUpdate(
        action: suspend (T, T?) -> Data<T>,
        apply: (T) -> T?
    ) {
        scope.launch {
            modelMutex.withLock {
                // Cancelling the pending save means, with Delayed, a newer edit inside the wait
                // discards the older save.
                saveJob?.cancel()

                val old = updateModel ?: return@launch

                // If apply returns null the edit is dropped and nothing is stored or emitted.
                val new = apply(old) ?: return@launch

                updateModel = new

                // Saving runs as a child of this coroutine, which takes the lock again after any pause
                saveJob = launch {
                    // None neither emits nor saves, Local emits without saving, Silent saves
                    // without emitting, Delayed emits then waits time.time before saving, and
                    // Instantly emits then saves.
                    when (val time = typeUpdate) {
                        is TypeUpdateModel.None ->
                            return@launch
                        is TypeUpdateModel.Local -> {
                            _model.emit(new)
                            return@launch
                        }
                        is TypeUpdateModel.Silent -> {}
                        is TypeUpdateModel.Delayed -> {
                            _model.emit(new)
                            delay(time.time)
                        }
                        is TypeUpdateModel.Instantly -> {
                            _model.emit(new)
                        }
                        else -> {}
                    }

                    modelMutex.withLock {
                        // Skips the action when the edited value already matches the default, so
                        // no update outcome is emitted.
                        if (compare(new, defaultModel))
                            return@launch

                        val result = action(
                            new,
                            defaultModel,
                        )

                        when (result) {
                            is Success -> {
                                defaultModel = result.value
                                _update.emit(true)
                            }
                            is Error -> {
                                // Rolls the edited copy back to its value before this transform
                                // and re-emits it, so collectors revert the shown model.
                                updateModel = old
                                _update.emit(false)
                                _model.emit(old)
                                _error.emit(result)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every access to both copies in this class happens under modelMutex.
     */
    internal var defaultModel: T? = null
    internal var updateModel: T? = null

    private var saveJob: Job? = null
    private var updateJob: Job? = null

    private val scope = CoroutineScope(dispatcher)
    private val modelMutex = Mutex()

    /**
     * replay = 1 gives new collectors the latest value, and DROP_OLDEST keeps emit from
     * suspending, so tryEmit in setError succeeds.
     */
    private val _model: MutableSharedFlow<T?> =
        MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    private val _error: MutableSharedFlow<Error?> =
        MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    private val _update: MutableSharedFlow<Boolean?> =
        MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    private fun onlyUpdate(
        action: suspend (T, T?) -> Data<T>
    ) {
        // Cancels both a pending transform save and an earlier plain save, so only the latest
        // request runs.
        saveJob?.cancel()
        updateJob?.cancel()

        updateJob = scope.launch {
            modelMutex.withLock {
                // When both copies compare equal, including both null, nothing is saved or
                // emitted.
                if (isSameModel())
                    return@launch

                val new = updateModel ?: return@launch

                val result = action(
                    new,
                    defaultModel,
                )

                when (result) {
                    is Success -> {
                        defaultModel = result.value
                        _update.emit(true)
                    }
                    is Error -> {
                        // Unlike the transform path, a failure keeps the edited copy instead of
                        // rolling it back.
                        _error.emit(result)
                        _update.emit(false)
                    }
                }
            }
        }
    }

    override fun update(
        action: suspend (T, T?) -> Data<T>,
        apply: ((T) -> T?)?,
    ) {
        // A null apply saves the edited copy unchanged, otherwise the transform path runs.
        if (apply == null)
            onlyUpdate(action)
        else
            applyUpdate(action, apply)
    }

}
