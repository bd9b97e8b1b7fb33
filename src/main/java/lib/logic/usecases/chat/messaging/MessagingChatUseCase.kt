/*
 * Declares a chat session contract. State comes out through flows of message lists, captcha
 * checks, errors and events, while callers start a conversation by login, page back with previous,
 * mark items read and send text, images, locations or meeting actions.
 */
package lib.logic.usecases.chat.messaging

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import lib.logic.usecases.captcha.CaptchaVerifyModel
import lib.logic.usecases.chat.messaging.models.EventsMessagingChatModels
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.models.Error

interface MessagingChatUseCase {
    var isMeetings: Boolean

    val models: Flow<List<MessagingChatModel>>
    val captcha: Flow<CaptchaVerifyModel>
    val errors: Flow<Error>
    val events: Flow<EventsMessagingChatModels>

    suspend fun previous()
    suspend fun start(login: String)
    fun setRead(item: MessagingChatModel? = null)
    fun send(uri: Uri)
    fun send(message: String)
    fun send(
        latitude: Double,
        longitude: Double
    )
    fun meetingRequest(
        item: MessagingChatModel.Api,
        latitude: Double? = null,
        longitude: Double? = null
    )
    fun meetingAccept(item: MessagingChatModel.Api)
    fun retry()
}
