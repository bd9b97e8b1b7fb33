/*
 * Holds one privacy setting: its key, its choices and the value currently chosen.
 */
package lib.logic.usecases.profile.privacy

data class PrivacyItemModel(
    val key: String,
    val description: String,
    val values: List<PrivacyValueModel>,
    val activeValue: Int,
    val title: String? = null,
)
