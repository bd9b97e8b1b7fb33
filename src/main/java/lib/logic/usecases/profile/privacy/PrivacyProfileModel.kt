/*
 * Privacy state of a profile: its invisibility flag plus the list of mapped settings.
 */
package lib.logic.usecases.profile.privacy

data class PrivacyProfileModel(
    val isInvisible: Boolean,
    val privacyItems: List<PrivacyItemModel>,
)
