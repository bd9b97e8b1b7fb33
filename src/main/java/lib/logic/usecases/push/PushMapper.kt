/*
 * Turns a push payload's string map into a PushEventModel, choosing the mapper by the numeric
 * "type" key. Each mapper reads its keys and returns null when a required key is absent, and the
 * entry function turns that null into PushEventModel.None. Sender-based events take their id and
 * hash from the sender, while plain text events get random ones.
 */
package lib.logic.usecases.push

import kotlin.random.Random
import lib.logic.extensions.photoScreenSize
import lib.repos.services.api.mappers.mapToBoolean

internal fun mapToPushEventModel(value: Map<String, String>): PushEventModel =
    when (value["type"]?.toIntOrNull()) {
        1 -> {
            mapToMessagePushEventModel(value)
        }
        2 -> {
            mapToLikePushEventModel(value)
        }
        21 -> {
            mapToVideCallPushEventModel(value)
        }
        else -> {
            mapToTextPushEventModel(value)
        }
    } ?: PushEventModel.None

private fun mapToTextPushEventModel(data: Map<String, String>): PushEventModel? {
    // Both values are drawn afresh on each call, so identical text payloads get unrelated ids and
    // hashes.
    val id = Random.nextInt().toString()
    val hash = Random.nextInt()
    val title = data["title"] ?: return null
    val message = data["message"] ?: return null

    return PushEventModel.Text(
        id = id,
        hash = hash,
        title = title,
        message = message,
        link = data["deeplink"],
        sound = data["sound"]?.toIntOrNull().mapToBoolean()
    )
}

private fun mapToMessagePushEventModel(data: Map<String, String>): PushEventModel? {
    val userId = data["sender"] ?: return null
    val userName = data["name"]
    val userAge = data["age"]
    val titleFallback = data["title"].orEmpty()
    // For example, name A and age 30 give "A, 30"; if either key is missing, the title is shown
    // instead, or an empty string when there is no title.
    val displayName = if (userName != null && userAge != null) "$userName, $userAge" else titleFallback

    // Id and hash both derive from the sender, so repeated messages from one sender produce equal
    // ids.
    return PushEventModel.Message(
        id = userId,
        hash = userId.hashCode(),
        userId = userId,
        userName = userName.orEmpty(),
        userFullName = displayName,
        title = titleFallback,
        userAge = userAge?.toIntOrNull(),
        avatar = data["avatar_url"].photoScreenSize(),
        link = data["deeplink"],
        sound = data["sound"]?.toIntOrNull().mapToBoolean()
    )
}

private fun mapToLikePushEventModel(data: Map<String, String>): PushEventModel? {
    val userId = data["sender"] ?: return null
    val userName = data["name"]
    val userAge = data["age"]
    val titleFallback = data["title"].orEmpty()
    val displayName = if (userName != null && userAge != null) "$userName, $userAge" else titleFallback

    return PushEventModel.Like(
        id = userId,
        hash = userId.hashCode(),
        userId = userId,
        title = displayName,
        message = data["message"].orEmpty(),
        avatar = data["avatar_url"].photoScreenSize(),
        link = data["deeplink"],
        sound = data["sound"]?.toIntOrNull().mapToBoolean()
    )
}

/**
 * Unlike the message mapper, this one also returns null when "name" is missing, and its title
 * comes from the "message" key rather than "title".
 */
private fun mapToVideCallPushEventModel(data: Map<String, String>): PushEventModel? {
    val userId = data["sender"] ?: return null
    val userName = data["name"]
    val userAge = data["age"]
    val titleFallback = data["title"].orEmpty()
    val displayName = if (userName != null && userAge != null) "$userName, $userAge" else titleFallback

    return PushEventModel.VideoCall(
        id = userId,
        hash = userId.hashCode(),
        userId = userId,
        userName = userName ?: return null,
        userFullName = displayName,
        title = data["message"].orEmpty(),
        userAge = userAge?.toIntOrNull(),
        avatar = data["avatar_url"].photoScreenSize(),
        link = data["deeplink"],
        sound = data["sound"]?.toIntOrNull().mapToBoolean()
    )
}
