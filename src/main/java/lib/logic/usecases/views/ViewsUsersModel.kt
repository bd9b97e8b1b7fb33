/*
 * Immutable row for one user in a views list, carrying both sides' premium flags.
 */
package lib.logic.usecases.views

data class ViewsUsersModel(
    val login: String,
    val name: String,
    val age: Int? = null,
    val url: String? = null,
    val target: String? = null,
    val isMePremium: Boolean = false,
    val isUserPremium: Boolean = false,
)
