/*
 * Converts search-result users into view models, attaching the viewer's own elite status from the
 * profile to each one.
 */
package lib.logic.usecases.views

import lib.logic.extensions.isElite
import lib.logic.extensions.photoScreenSize
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.api.models.response.user.search.UserResponse
import lib.repos.services.api.models.response.user.search.UsersResponse

/**
 * Returns null when login, name or age is missing, so the list mapper can drop incomplete users;
 * the photo URL comes from photoScreenSize.
 */
fun mapToViewsUsersModel(
    profile: ProfileResponse,
    value: UserResponse,
): ViewsUsersModel? {
    return ViewsUsersModel(
        login = value.login ?: return null,
        name = value.name ?: return null,
        age = value.age ?: return null,
        url = value.foto.photoScreenSize(),
        isMePremium = profile.isElite,
        isUserPremium = value.isElite
    )
}

fun mapToViewsUsersModels(
    profile: ProfileResponse,
    users: UsersResponse,
): List<ViewsUsersModel>? {
    return users.data?.mapNotNull { mapToViewsUsersModel(profile, it) }
}
