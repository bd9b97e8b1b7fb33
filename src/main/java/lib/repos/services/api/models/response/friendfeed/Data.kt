/*
 * Element type of FriendFeedResponse.data, carrying a Prof and a list of DataX; every property is
 * nullable, so callers must null-check.
 */
package lib.repos.services.api.models.response.friendfeed

import lib.repos.services.api.models.response.user.Prof

data class Data(
    val id: String?,
    val fid: String?,
    val character: Int?,
    val data: List<DataX>?,
    val day: Long?,
    val form: Int?,
    val prof: Prof?,
    val secur: Long?,
    val text: String?,
    val time: Long?,
    val type: Int?,
    val usr: String?,
    val owner: Int?
)
