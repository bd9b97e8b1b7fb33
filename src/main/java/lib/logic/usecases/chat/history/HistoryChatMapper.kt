/*
 * Turns a lists-user response into history chat models for the ui. Each listed user is mapped on
 * its own, and a user missing a message owner type, login, name or age is dropped instead of
 * failing the whole list. The last message time, in epoch seconds, becomes a clock time when it
 * falls on today in the given zone, else a full date.
 */
package lib.logic.usecases.chat.history

import lib.logic.extensions.isElite
import lib.logic.extensions.photoScreenSize
import lib.logic.usecases.chat.messaging.mapToMessageOwnerModel
import lib.logic.usecases.chat.messaging.mapToMessageTypeModel
import lib.repos.services.api.models.response.user.lists.ListsUserResponse
import lib.repos.services.api.models.response.user.lists.User

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Returns null only when the response has no user list; an empty list maps to an empty list.
 */
fun ListsUserResponse.mapToHistoryChatModels(): List<HistoryChatModel>? = this.user?.mapNotNull { it.mapToHistoryChatModel() }

/***************************************************************************************************
 *                                                  PRIVATE
 **************************************************************************************************/

/**
 * Map from a listed user to history chat model
 *
 * @return null if can't create the model
 */
private fun User.mapToHistoryChatModel(): HistoryChatModel? {
    // check message
    val messageType = this.message?.type?.mapToMessageOwnerModel() ?: return null

    // get values
    val messageValue = this.message?.msg
    val attachValue = this.message?.attach
    val type = mapToMessageTypeModel(messageType, messageValue, attachValue)

    // Login, name and age are required; a null in any of them drops this user from the result.
    val login = this.login ?: return null
    val avatar = this.foto?.photoScreenSize(0.5f)
    val nickname = this.name ?: return null
    val lastMessageTimestamp = this.message?.time
    val lastMessage = lastMessageTimestamp?.mapToFormatDate()
    // A missing new-message count is shown as zero rather than dropping the user.
    val count = this.newmess ?: 0
    val age = this.age ?: return null
    val isUserPremium = this.isElite

    return HistoryChatModel(
        login = login,
        name = nickname,
        count = count,
        date = lastMessage,
        url = avatar,
        age = age,
        type = type,
        isUserPremium = isUserPremium,
    )
}

/**
 * Map to from timestamp to text info of date
 *
 * @param timeZone id by default is system
 * @return the date
 */
fun Long.mapToFormatDate(timeZone: ZoneId = ZoneId.systemDefault()): String {
    val now = LocalDate.now(timeZone)
    val dateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(this), timeZone)

    // Compares calendar days, not elapsed time: a message at 23:59 yesterday shows as a date even
    // one minute later, while one at 00:01 today shows as 00:01.
    return if (dateTime.toLocalDate() != now) {
        dateTime.format(DateTimeFormatter.ofPattern("yyyy-MMMM-dd"))
    } else {
        dateTime.format(DateTimeFormatter.ofPattern("HH:mm"))
    }
}
