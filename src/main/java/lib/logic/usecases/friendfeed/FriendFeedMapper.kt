/*
 * Turns a friend-feed API response into FriendFeedModel items for the viewer given as `self`.
 * mapToFriendFeedModels maps each entry through mapToFriendFeedModel and drops entries that yield
 * null. mapToAllowFriendFeedType narrows the raw type code to an allowed set, and any other type
 * also drops the entry. A response whose data is null gives a null list, not an empty one.
 */
package lib.logic.usecases.friendfeed

import lib.logic.extensions.isElite
import lib.logic.extensions.photoScreenSize
import lib.logic.managers.converters.TodayRelativeTime
import lib.logic.managers.converters.getShortRelativeTime
import lib.repos.services.api.constants.parameters.FriendFeedType
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.models.response.friendfeed.Data
import lib.repos.services.api.models.response.friendfeed.FriendFeedResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse

/**
 * Returns null as soon as fid, login, name or age is missing, or the type is not allowed. Optional
 * fields fall back to defaults instead: a missing time becomes HoursAgo(), and missing owner or
 * premium flags become false.
 */
private fun mapToFriendFeedModel(self: ProfileResponse, data: Data): FriendFeedModel? {
    return FriendFeedModel(
        id = data.fid ?: return null,
        login = data.prof?.login ?: return null,
        name = data.prof?.name ?: return null,
        type = mapToAllowFriendFeedType(data.type) ?: return null,
        age = data.prof?.age ?: return null,
        url = (data.prof?.foto).photoScreenSize(),
        isMeetOwner = data.owner?.mapToBoolean() ?: false,
        isMe = data.prof?.login == self.login,
        relativeTime = data.time?.getShortRelativeTime() ?: TodayRelativeTime.HoursAgo(),
        isUserPremium = data.prof?.isElite ?: false,
        isMePremium = self.isElite
    )
}

fun mapToFriendFeedModels(self: ProfileResponse, feedResponse: FriendFeedResponse): List<FriendFeedModel>? {
    return feedResponse.data?.mapNotNull { mapToFriendFeedModel(self, it) }
}

/**
 * Scans every enum constant for a matching code, so a null or unknown code gives null.
 */
fun mapToFriendFeedType(type: Int?): FriendFeedType? {
    return FriendFeedType.values().find { it.value == type }
}

fun mapToAllowFriendFeedType(type: Int?): FriendFeedType? {
    val feedType = mapToFriendFeedType(type)
    // Only six types pass through unchanged. Any other known type, such as one the UI does not
    // show, maps to null, which makes mapToFriendFeedModel skip that entry.
    return when (feedType) {
        FriendFeedType.Look,
        FriendFeedType.Like,
        FriendFeedType.DblLike,
        FriendFeedType.MeetingRequest,
        FriendFeedType.MeetingApprove,
        FriendFeedType.OwnLike -> feedType
        else -> null
    }
}
