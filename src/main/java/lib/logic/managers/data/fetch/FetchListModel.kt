/*
 * Data class pairing an items list with a hasMore flag.
 */
package lib.logic.managers.data.fetch

data class FetchListModel<T>(
    val items: List<T>,
    val hasMore: Boolean
)
