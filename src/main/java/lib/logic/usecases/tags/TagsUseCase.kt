package lib.logic.usecases.tags

import kotlinx.coroutines.flow.Flow
import lib.repos.models.Data

/**
 * Operations return Data wrappers rather than throwing; only getTags streams results as a Flow.
 */
interface TagsUseCase {
    /**
     *  Suspend function to get list of tags
     */
    suspend fun getTags(isForceUpdate: Boolean = false): Flow<Data<List<TagModel>>>

    /**
     *  Suspend function to search tags
     */
    suspend fun search(query: String): Data<List<TagModel>>

    /**
     *  Suspend function to add tag
     */
    suspend fun addTag(item: TagModel): Data<TagModel>

    /**
     *  Suspend function to add tags
     */

    suspend fun addTags(items: List<TagModel>): Data<Unit>

    /**
     *  Suspend function to delete tag
     */
    suspend fun delTag(item: TagModel): Data<TagModel>

    /**
     * get top tags
     */
    suspend fun getTop(items: List<Int>?=null): Data<List<TagModel>>
}
