/*
 * Wraps a nullable list of Data items with has_more and more counters; each defaults to null.
 */
package lib.repos.services.api.models.response.meetings

import lib.repos.services.api.models.response.base.BaseResponse

data class MeetingsResponse(
    val data: List<Data>? = null,
    val has_more: Int? = null,
    val more: Int? = null
) : BaseResponse()
