package lib.logic.usecases.chat.history

import lib.logic.usecases.chat.messaging.models.MessageTypeModel

/**
 * Values to be used in ui
 *
 * @param login unique string of an user
 * @param name nick name
 * @param count amount of messages
 * @param date formatted date for sending or receiving the last text
 * @param url to get the avatar
 * @param age of the user
 * @param type of the message
 * @param isUserPremium status
 */
data class HistoryChatModel(
    val login: String,
    val name: String,
    val count: Int,
    val date: String?,
    val url: String?,
    val age: Int?,
    val type: MessageTypeModel? = null,
    val isUserPremium: Boolean = true,
)
