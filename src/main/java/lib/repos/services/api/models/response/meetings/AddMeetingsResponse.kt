/*
 * A BaseResponse subclass with three nullable integers. None has a default, so every constructor
 * call must pass all three.
 */
package lib.repos.services.api.models.response.meetings

import lib.repos.services.api.models.response.base.BaseResponse

data class AddMeetingsResponse(
    val TTL: Int?,
    val id_meet: Int?,
    val time_create: Int?
) : BaseResponse()
