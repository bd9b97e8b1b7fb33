/*
 * One selectable option of a privacy setting, holding its stored number and display text.
 */
package lib.logic.usecases.profile.privacy

data class PrivacyValueModel(
    val value: Int,
    val description: String,
)
