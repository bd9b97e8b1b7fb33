/*
 * Holds the mapped main profile. Only login, name, gender and birthday have no defaults, and
 * birthday may be null. As a data class it compares and copies by all fields.
 */
package lib.logic.usecases.profile.main

import lib.logic.usecases.location.GeoLocationModel
import lib.repos.services.api.constants.parameters.Birthday
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.Orientation

data class MainProfileModel(
    val login: String,
    val name: String,
    val gender: Gender,
    val birthday: Birthday?,
    val location: GeoLocationModel? = null,
    val nick: String? = null,
    val orientation: Orientation? = null,
    val isMePremium: Boolean = false,
    val premiumDate: String? = null,
    val balance: Int = 0,
)
