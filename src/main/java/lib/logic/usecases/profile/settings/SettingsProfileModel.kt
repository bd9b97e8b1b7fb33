/*
 * Profile settings: a dating flag that defaults to true, plus the push and email notification
 * groups.
 */
package lib.logic.usecases.profile.settings

data class SettingsProfileModel(
    val isDating: Boolean = true,
    val push: PushNotificationsModel,
    val email: EmailNotificationsModel)
