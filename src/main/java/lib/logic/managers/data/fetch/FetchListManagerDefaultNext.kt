package lib.logic.managers.data.fetch

// Loads the next page when the given item is within the prefetch distance of the end of the list.
internal suspend fun <T> FetchListManagerDefault<T>.nextItem(
    item: T?
) {
    if (item != null) {
        val ind = itemsModels.indexOf(item)
        // With 20 items and prefetch 5, items at index 16 to 19 trigger this early load; -1 (item
        // not found) is excluded.
        if (ind >= 0 && ind + prefetch > itemsModels.size) {
            getModels(true)
            return
        }
        return
    }
    // Without an item the next page is loaded.
    getModels(true)
}

// Loads the next page when the given position is within the prefetch distance of the end of the list.
internal suspend fun <T> FetchListManagerDefault<T>.nextAt(
    index: Int
) {
    // Compared with lastIndex, so with 20 items and prefetch 5, positions 15 to 19 load;
    // out-of-range positions never load.
    if (index >= 0 && index < itemsModels.size && index + prefetch > itemsModels.lastIndex) {
        getModels(true)
    }
}
