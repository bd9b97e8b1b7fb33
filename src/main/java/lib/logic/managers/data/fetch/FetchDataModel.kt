/*
 * Paging values passed to FetchListManager.fetch for one list request.
 */
package lib.logic.managers.data.fetch

data class FetchDataModel (
    val offset: Int,
    val page: Int,
    val size: Int
)
