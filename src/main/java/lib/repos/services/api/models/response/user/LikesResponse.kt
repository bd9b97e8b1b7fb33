/*
 * Extends BaseResponse with three like counts, each nullable and defaulting to null.
 */
package lib.repos.services.api.models.response.user

import lib.repos.services.api.models.response.base.BaseResponse

data class LikesResponse(
    val likesleft:Int? = null,
    val own_like:Int? = null,
    val usr_like:Int? = null
):BaseResponse()
