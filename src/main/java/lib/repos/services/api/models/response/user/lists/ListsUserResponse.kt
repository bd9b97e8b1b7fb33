/*
 * Extends BaseResponse with a User list and an integer has_more, both null by default.
 */
package lib.repos.services.api.models.response.user.lists

import lib.repos.services.api.models.response.base.BaseResponse

data class ListsUserResponse(
    val has_more:Int? = null,
    val user: List<User>? = null
):BaseResponse()
