/*
 * Extends BaseResponse with a nullable list of LookArr date-count entries held in likes_arr.
 */
package lib.repos.services.api.models.response.others.statistics.looks

import lib.repos.services.api.models.response.base.BaseResponse

data class LookStatisticsResponse(
    val likes_arr: List<LookArr>? = null,
) : BaseResponse()
