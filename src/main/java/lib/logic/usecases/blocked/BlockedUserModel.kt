/*
 * Holds a blocked user's login and name plus optional type, url and premium flag.
 */
package lib.logic.usecases.blocked

import lib.logic.usecases.chat.messaging.models.MessageTypeModel

data class BlockedUserModel(
    val login: String,
    val name: String,
    val type: MessageTypeModel? = null,
    val url: String? = null,
    val isUserPremium: Boolean = false
)
