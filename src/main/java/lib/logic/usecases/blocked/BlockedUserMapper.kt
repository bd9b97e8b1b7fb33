/*
 * Converts the contact-list response into BlockedUserModel items. Users that cannot be mapped are
 * dropped. A message preview type is built from the user's message and its owner.
 */
package lib.logic.usecases.blocked

import lib.logic.extensions.isElite
import lib.logic.extensions.photoScreenSize
import lib.logic.usecases.chat.messaging.mapToMessageOwnerModel
import lib.logic.usecases.chat.messaging.mapToMessageTypeModel
import lib.logic.usecases.chat.messaging.models.MessageOwnerModel
import lib.repos.services.api.models.response.user.lists.ListsUserResponse
import lib.repos.services.api.models.response.user.lists.User

/**
 * Returns null when the response has no user list, and the caller then falls back to an empty
 * list.
 */
internal fun mapToBlockedUserModels(items: ListsUserResponse): List<BlockedUserModel>? {
    return items.user?.mapNotNull { user ->
        mapToBlockedUserModel(user)
    }
}

// Users without login, name or age are skipped
private fun mapToBlockedUserModel(user: User): BlockedUserModel? {
    // If the message or its type is missing, the owner defaults to Other. This runs before the
    // login, name and age checks.
    val ownerModel = user.message?.type?.let { type ->
        type.mapToMessageOwnerModel()
    } ?: MessageOwnerModel.Other
    val login = user.login ?: return null
    val photo = user.foto?.photoScreenSize()
    val name = user.name ?: return null
    val age = user.age ?: return null
    // name and age are joined into one label, so name "X" with age 30 gives "X, 30".
    return BlockedUserModel(
        login = login,
        url = photo,
        name = "$name, $age",
        type = mapToMessageTypeModel(
            owner = ownerModel,
            message = user.message?.msg,
            attach = user.message?.attach
        ),
        isUserPremium = user.isElite
    )
}
