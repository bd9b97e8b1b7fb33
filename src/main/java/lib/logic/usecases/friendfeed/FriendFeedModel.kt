/*
 * Holds one friend-feed entry as displayed, built by mapToFriendFeedModel.
 */
package lib.logic.usecases.friendfeed

import lib.logic.managers.converters.RelativeTime
import lib.logic.managers.converters.TodayRelativeTime
import lib.repos.services.api.constants.parameters.FriendFeedType

/**
 * Only id, login, name and type have no default. The mapper always sets age, but never passes
 * target, so target stays null.
 */
data class FriendFeedModel(
    val id: String,
    val login: String,
    val name: String,
    val type: FriendFeedType,
    val age: Int? = null,
    val url: String? = null,
    val target: String? = null,
    val isMeetOwner: Boolean = false,
    val isMe: Boolean = false,
    val relativeTime: RelativeTime = TodayRelativeTime.HoursAgo(),
    val isUserPremium: Boolean = false,
    val isMePremium: Boolean = false
)
