/*
 * Grade result extending BaseResponse, carrying optional arch_id and rating strings.
 */
package lib.repos.services.api.models.response.videocalls

import lib.repos.services.api.models.response.base.BaseResponse

data class VideoCallGradeResponse(
    val arch_id: String? = null,
    val rating: String? = null,
) : BaseResponse()
