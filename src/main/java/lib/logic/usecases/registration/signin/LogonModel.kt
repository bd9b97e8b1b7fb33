/*
 * Carries a signed-in user's uid. Between and gender may be null, country defaults to empty and
 * premium to false.
 */
package lib.logic.usecases.registration.signin

import lib.repos.services.api.constants.parameters.Gender

data class LogonModel(
    val uid: String,
    val between: Long? = null,
    val gender: Gender? = null,
    val country: String = "",
    val isPremium: Boolean = false
)
