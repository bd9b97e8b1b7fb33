/*
 * Keeps an in-memory list of models that is filled page by page from the abstract fetch and
 * changed through optimistic add and delete calls. Every read and write of the list, and of the
 * page, offset and hasMore state, goes through one mutex. Each change is emitted on models through
 * mapper right away. A mutation first changes the list and emits it, then runs its action while
 * still holding the lock, and rolls the list back and emits an Error if the action fails. A
 * refresh through getModels() must come before next, or next only loads onward from whatever page
 * state is already there.
 */
package lib.logic.managers.data.fetch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.Success

/**
 * Abstract base implementation of [FetchListManager] that provides default data-fetching and
 * mutation logic for paginated model lists.
 *
 * Handles pagination state (page, offset, hasMore), concurrency control via a mutex,
 * and emits model updates and errors through shared flows. Subclasses must implement
 * [fetch] to supply the data.
 */
abstract class FetchListManagerDefault<T>(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    internal val prefetch: Int = PREFETCH_COUNT,
) : FetchListManager<T> {

    /**
     * PREFETCH_COUNT is the default size of the window at the end of the list that makes next load
     * another page.
     */
    companion object {
        private const val PREFETCH_COUNT = 5
    }

    /**
     * Replay of one gives a new collector the latest list at once. DROP_OLDEST means emit never
     * suspends, so emitting while holding the mutex cannot block.
     */
    private val _models = MutableSharedFlow<List<T>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val models: Flow<List<T>> = _models.asSharedFlow()

    /**
     * Errors are not replayed, so a collector that subscribes later misses earlier errors. The
     * one-slot buffer with DROP_OLDEST keeps emit from suspending.
     */
    private val _errors = MutableSharedFlow<Error>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val error: Flow<Error> = _errors.asSharedFlow()

    /**
     * This is the raw, unmapped list. Rollback and set replace the reference instead of changing
     * it in place.
     */
    internal var itemsModels = ArrayList<T>()
    private val scope = CoroutineScope(dispatcher)
    private val mutex = Mutex()

    /**
     * hasMore comes from the last successful fetch. Only a refresh sets it back to true.
     */
    private var hasMore = true

    /**
     * page counts only fetches that returned items. offset is set to the list size after a fetch
     * or a successful mutation, but set, map and clear leave it unchanged.
     */
    private var page = 0
    private var offset = 0

    /**
     * Each job field holds only the most recently launched job of its kind. Assigning a new job
     * does not cancel the old one.
     */
    private var deleteItemJob: Job? = null
    private var deleteIndexJob: Job? = null
    private var deleteItemsJob: Job? = null
    private var addItemJob: Job? = null
    private var addItemsJob: Job? = null
    private var addFirstItemJob: Job? = null
    private var addFirstItemsJob: Job? = null

    /**
     * Every emission goes through this, so subclasses that override mapper see each published
     * list.
     */
    private fun getToMappedList(list: ArrayList<T>) = mapper(list)

    internal suspend fun getModels(isNext: Boolean): Unit = withContext(dispatcher) {
        mutex.withLock {

            // A next request after the last page emits Empty and does not call fetch.
            if (!hasMore && isNext) {
                _errors.emit(Empty)
                return@withLock
            }

            // A refresh resets all paging state before fetching, so the first page is requested
            // with offset 0 and size 0.
            if (!isNext) {
                hasMore = true
                page = 0
                offset = 0
                itemsModels.clear()
            }

            // size and offset are usually equal, but they can differ after set, map or clear,
            // because those calls do not update offset.
            val model = FetchDataModel(
                offset = offset,
                page = page,
                size = itemsModels.size
            )
            when (val data = fetch(model)) {
                is Error -> _errors.emit(data)
                is Success -> {

                    val list = data.value.items

                    // Drop duplicates of the fetched items before appending them
                    itemsModels.removeAll(list.toSet())
                    // For example, with [A,B,C] and fetched [C,D], C is removed and then added
                    // back, which gives [A,B,C,D] and offset 4.
                    itemsModels.addAll(list)

                    hasMore = data.value.hasMore
                    // An empty page does not move the page counter, so the next call asks for the
                    // same page again.
                    page += if (list.isEmpty()) 0 else 1

                    offset = itemsModels.size

                    _models.emit(getToMappedList(itemsModels))
                }
            }

        }
    }

    /**
     * Can return a new transformed list
     */
    override fun mapper(items: List<T>): List<T> = ArrayList(items)

    /**
     * Used for a full refresh. It clears the list and fetches from the first page.
     */
    override suspend fun getModels() = getModels(false)

    override suspend fun next(item: T?) = withContext(dispatcher) {
        /**
         * Loads the next page when the item is among the last [prefetch] items
         */
        val index = mutex.withLock {
            // An item that is not in the list gives -1. For an empty list the window is -6..-1
            // with the default prefetch, so -1 still falls inside it and triggers a load.
            itemsModels.indexOf(item)
        }

        // With 20 items and prefetch 5, the window is 14..19, so the last six positions trigger
        // the next page.
        if (index in ((itemsModels.size - 1) - prefetch)..(itemsModels.size - 1)) {
            getModels(true)
        }
    }

    override suspend fun next(index: Int) = withContext(dispatcher) {
        /**
         * Loads the next page when the index is among the last [prefetch] items
         */
        if (index in ((itemsModels.size - 1) - prefetch)..(itemsModels.size - 1)) {
            getModels(true)
        }
    }

    override suspend fun set(action: (List<T>) -> List<T>) {
        mutex.withLock {
            // action receives the mapped list, and its result becomes the new raw list.
            itemsModels = ArrayList(action(getToMappedList(itemsModels)))
            _models.emit(getToMappedList(itemsModels))
        }
    }

    override suspend fun set(items: List<T>) {
        mutex.withLock {
            // Copying the items means later changes to the caller's list do not affect the stored
            // state.
            itemsModels = ArrayList(items)
            _models.emit(getToMappedList(itemsModels))
        }
    }

    override suspend fun clear() {
        // clear emits nothing and does not reset page, offset or hasMore.
        mutex.withLock {
            itemsModels.clear()
        }
    }

    override suspend fun map(action: (T) -> T) {
        mutex.withLock {
            // Each element is replaced in place. The list itself is not reassigned.
            itemsModels.forEachIndexed { index, model ->
                itemsModels[index] = action(model)
            }
            _models.emit(getToMappedList(itemsModels))
        }
    }

    override fun delete(
        item: T,
        action: suspend () -> Data<Unit>,
    ) {
        deleteItemJob = scope.launch {
            mutex.withLock {

                // indexOf finds the first equal element. A missing item emits Empty and releases
                // the lock.
                val index = itemsModels.indexOf(item)

                if (index < 0) {
                    _errors.emit(Empty)
                    return@launch
                }

                // The removal is shown before action runs. The mutex is held for the whole action,
                // so every other change waits until it ends.
                itemsModels.removeAt(index)
                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        // The item is put back at the index it was removed from.
                        itemsModels.add(index, item)
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun delete(
        index: Int,
        action: suspend () -> Data<Unit>,
    ) {
        deleteIndexJob = scope.launch {
            mutex.withLock {

                // An index outside the list emits Empty and leaves the list unchanged.
                if (index !in itemsModels.indices) {
                    _errors.emit(Empty)
                    return@launch
                }

                val item = itemsModels.removeAt(index)
                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        itemsModels.add(index, item)
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun delete(
        items: List<T>,
        action: suspend () -> Data<Unit>,
    ) {
        deleteItemsJob = scope.launch {
            mutex.withLock {

                // This copy of the list is restored whole if action fails.
                val records = ArrayList(itemsModels)

                // removeAll removes every occurrence of each given item. If nothing matched, the
                // call only emits Empty.
                val isRemoved = itemsModels.removeAll(items.toSet())

                if (isRemoved.not()) {
                    _errors.emit(Empty)
                    return@launch
                }

                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        // Rollback replaces the reference with the snapshot, which brings back the
                        // original order and the original duplicates.
                        itemsModels = records
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun add(
        item: T,
        action: suspend () -> Data<Unit>
    ) {
        addItemJob = scope.launch {
            mutex.withLock {

                itemsModels.add(item)
                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        // Because the lock is still held, the last element is the item that was
                        // just appended.
                        itemsModels.removeLast()
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun add(
        items: List<T>,
        action: suspend () -> Data<Unit>
    ) {
        addItemsJob = scope.launch {
            mutex.withLock {
                // The snapshot lets a failed action undo the whole batch at once.
                val records = ArrayList(itemsModels)

                itemsModels.addAll(items)
                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        itemsModels = records
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun addFirst(
        item: T,
        action: suspend () -> Data<Unit>
    ) {
        addFirstItemJob = scope.launch {
            mutex.withLock {
                // The item is placed at index 0, so the rollback removes index 0.
                itemsModels.add(0, item)

                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        itemsModels.removeAt(0)
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    override fun addFirst(
        items: List<T>,
        action: suspend () -> Data<Unit>
    ) {
        addFirstItemsJob = scope.launch {
            mutex.withLock {

                // Items are inserted at the front in their given order. On failure, the snapshot
                // brings back the earlier list.
                val records = ArrayList(itemsModels)

                itemsModels.addAll(0, items)
                _models.emit(getToMappedList(itemsModels))

                when (val data = action()) {
                    is Success -> {
                        offset = itemsModels.size
                    }

                    is Error -> {
                        itemsModels = records
                        _models.emit(getToMappedList(itemsModels))
                        _errors.emit(data)
                    }
                }
            }
        }
    }

    /**
     * Lets callers push an Error onto the same stream that fetches and mutations use.
     */
    override suspend fun setError(item: Error) {
        _errors.emit(item)
    }


}
