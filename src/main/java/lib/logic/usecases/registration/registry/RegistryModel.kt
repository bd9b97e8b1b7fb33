/*
 * Carries a registered user's uid and gender, with an empty country and no premium by default.
 */
package lib.logic.usecases.registration.registry

import lib.repos.services.api.constants.parameters.Gender

data class RegistryModel(
    val uid: String,
    val gender: Gender,
    val country: String = "",
    val isPremium: Boolean = false
)
