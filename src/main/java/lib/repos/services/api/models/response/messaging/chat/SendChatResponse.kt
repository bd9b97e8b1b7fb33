/*
 * Carries muid, mid and time values on top of BaseResponse, each defaulting to null.
 */
package lib.repos.services.api.models.response.messaging.chat

import lib.repos.services.api.models.response.base.BaseResponse

data class SendChatResponse(
    val muid: String? = null,
    val mid: String? = null,
    val time: Long? = null
) : BaseResponse()
