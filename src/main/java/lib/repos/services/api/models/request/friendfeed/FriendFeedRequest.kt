package lib.repos.services.api.models.request.friendfeed

/**
 * @param[login] user login
 * @param[self] self news included(0, 1)
 * @param[shift] shift by ID
 */

data class FriendFeedRequest(
    val login: String? = null,
    val self: Int? = null,
    val shift: Long? = null,
    val min: Int? = null
)
