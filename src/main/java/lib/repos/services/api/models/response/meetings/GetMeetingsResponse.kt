/*
 * A BaseResponse subclass that pairs a list of Meeting with a Prof. Unlike the other models here,
 * both are non-null and required.
 */
package lib.repos.services.api.models.response.meetings

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.user.Prof

data class GetMeetingsResponse(
    val meetings: List<Meeting>,
    val prof: Prof
) : BaseResponse()
