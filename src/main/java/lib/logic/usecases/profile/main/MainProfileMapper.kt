/*
 * Builds a MainProfileModel from a profile response, passing gender, orientation, location,
 * birthday and premium data through shared extension mappers; a missing balance block becomes 0.
 */
package lib.logic.usecases.profile.main

import lib.logic.extensions.getBirthday
import lib.logic.extensions.getPremiumEnd
import lib.logic.extensions.isElite
import lib.logic.usecases.location.mapToGeoLocationModel
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.mappers.mapToOrientation
import lib.repos.services.api.models.response.user.profile.ProfileResponse

fun mapToMainProfileModel(item: ProfileResponse): MainProfileModel? {
    // Login and name are required: if either is null the whole mapping returns null, so callers
    // must handle a missing model.
    val login = item.login ?: return null
    val name = item.name ?: return null
    return MainProfileModel(
        login = login,
        name = name,
        gender = item.sex.mapToGender(),
        birthday = item.getBirthday(item.age),
        location = item.mapToGeoLocationModel(),
        nick = item.nick,
        orientation = item.blocks?.me?.orient.mapToOrientation(),
        isMePremium = item.isElite,
        premiumDate = item.getPremiumEnd(),
        balance = item.blocks?.balance?.balance ?: 0
    )
}
