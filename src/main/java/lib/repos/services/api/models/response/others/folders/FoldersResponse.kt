/*
 * Response body holding a count and a list of Folder entries.
 */
package lib.repos.services.api.models.response.others.folders

import lib.repos.services.api.models.response.base.BaseResponse

data class FoldersResponse (
    val count: Int,
    val folders: List<Folder>
) : BaseResponse()
