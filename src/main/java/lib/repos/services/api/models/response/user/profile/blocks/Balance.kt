/*
 * Carries an optional balance count that stays null when not supplied.
 */
package lib.repos.services.api.models.response.user.profile.blocks

data class Balance(
    val balance: Int? = null
)
