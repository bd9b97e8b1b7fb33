/*
 * Extends BaseResponse with id, name, url, intim and state fields for a photo, each nullable and
 * null by default.
 */
package lib.repos.services.api.models.response.user.photo

import lib.repos.services.api.models.response.base.BaseResponse

data class AddPhotoResponse(
    val id:Long? = null,
    val name:String? = null,
    val url:String? = null,
    val intim:Int? = null,
    val state:Int? = null
):BaseResponse()
