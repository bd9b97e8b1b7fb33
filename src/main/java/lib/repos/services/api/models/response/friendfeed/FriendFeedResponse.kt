/*
 * Response wrapper pairing a list of Data entries with a shift value, extending BaseResponse.
 */
package lib.repos.services.api.models.response.friendfeed

import lib.repos.services.api.models.response.base.BaseResponse

data class FriendFeedResponse(
    val data: List<Data>?,
    val shift: Long?
) : BaseResponse()
