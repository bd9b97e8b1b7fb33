/*
 * Extends BaseResponse with only an ava_idx string, null by default.
 */
package lib.repos.services.api.models.response.user.photo

import lib.repos.services.api.models.response.base.BaseResponse

data class DelPhotoResponse(
    val ava_idx:String? = null
):BaseResponse()
