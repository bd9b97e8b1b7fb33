/*
 * Extends BaseResponse with nullable lists of Tag entries and Own id-space pairs.
 */
package lib.repos.services.api.models.response.others.tags

import lib.repos.services.api.models.response.base.BaseResponse

data class TagsResponse(
    val tags: List<Tag>? = null,
    val own: List<Own>? = null,
) : BaseResponse()
