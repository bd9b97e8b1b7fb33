/*
 * Pairs a login with a like flag and optional tags, which stay null when not given.
 */
package lib.repos.services.api.models.request.users

data class LikeUserRequest(
    val login: String,
    val isLike: Boolean,
    val tags: String? = null
)
