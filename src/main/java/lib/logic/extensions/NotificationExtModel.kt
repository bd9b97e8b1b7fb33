/*
 * Bundles three Int resource references for a notification: small icon, avatar icon and sound.
 */
package lib.logic.extensions

data class NotificationExtModel(
    val smallIconRes: Int,
    val avatarIconRes: Int,
    val soundRes: Int
)
