/*
 * Close-call result extending BaseResponse with only an optional arch_id string.
 */
package lib.repos.services.api.models.response.videocalls

import lib.repos.services.api.models.response.base.BaseResponse

data class VideoCallCloseResponse(
    val arch_id: String? = null,
) : BaseResponse()
