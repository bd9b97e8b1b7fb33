/*
 * Nullable UserResponse list with has_more and more integers, all defaulting to null.
 */
package lib.repos.services.api.models.response.user.search

import lib.repos.services.api.models.response.base.BaseResponse

data class UsersResponse(
    val data: List<UserResponse>? = null,
    val has_more: Int? = null,
    val more: Int? = null,
) : BaseResponse()
