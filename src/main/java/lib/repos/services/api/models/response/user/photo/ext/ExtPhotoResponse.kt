/*
 * Describes a photo response that extends BaseResponse and nests the photo entries under data.
 */
package lib.repos.services.api.models.response.user.photo.ext

import lib.repos.services.api.models.response.base.BaseResponse

/**
 * Every property defaults to null, so an instance can be built with no arguments.
 */
data class ExtPhotoResponse(
    val app: String? = null,
    val count: Long? = null,
    val crc: String? = null,
    val data: Data? = null,
    val data_update: Long? = null,
    val access_token: String? = null,
    val token_expire: Long? = null,
    val token_update: Long? = null,
    val type: String? = null
) : BaseResponse()
