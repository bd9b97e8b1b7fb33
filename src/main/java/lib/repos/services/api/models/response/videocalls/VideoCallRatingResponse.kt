/*
 * Rating result extending BaseResponse, carrying optional arch_id and level strings.
 */
package lib.repos.services.api.models.response.videocalls

import lib.repos.services.api.models.response.base.BaseResponse

data class VideoCallRatingResponse(
    val arch_id: String? = null,
    val level: String? = null,
) : BaseResponse()
