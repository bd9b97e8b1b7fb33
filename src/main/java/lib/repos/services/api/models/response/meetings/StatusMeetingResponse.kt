/*
 * Carries a single nullable status code on top of BaseResponse, defaulting to null.
 */
package lib.repos.services.api.models.response.meetings

import lib.repos.services.api.models.response.base.BaseResponse

data class StatusMeetingResponse(
    val status: Int? = null
) : BaseResponse()
