/*
 * Extends BaseResponse with a nullable list of Block groups, each holding entities.
 */
package lib.repos.services.api.models.response.structure

import lib.repos.services.api.models.response.base.BaseResponse

data class StructureResponse(
    val blocks: List<Block>? = null,
) : BaseResponse()
