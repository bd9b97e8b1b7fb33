/*
 * Response body wrapping a nullable list of Geo entries, null by default.
 */
package lib.repos.services.api.models.response.others.geo

import lib.repos.services.api.models.response.base.BaseResponse

data class GeoLocationResponse(
    val geo: List<Geo>? = null
) : BaseResponse()
