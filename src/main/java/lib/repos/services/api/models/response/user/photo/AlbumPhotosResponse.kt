/*
 * Extends BaseResponse with an ava_idx string, a count and a list of Photo entries under foto, all
 * null by default.
 */
package lib.repos.services.api.models.response.user.photo

import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.user.profile.Photo

data class AlbumPhotosResponse(
    val ava_idx:String? = null,
    val count:Int? = null,
    val foto: List<Photo>? = null
):BaseResponse()
