/*
 * Declares suspending chat operations, each returning its outcome wrapped in Data: uploading a
 * photo, fetching and sending messages, and marking a login's messages read.
 */
package lib.repos.repositories.chat

import lib.repos.models.Data
import lib.repos.services.api.models.request.chat.MessagesChatRequest
import lib.repos.services.api.models.request.chat.SendChatRequest
import lib.repos.services.api.models.request.users.AddPhotoRequest
import lib.repos.services.api.models.response.base.BaseResponse
import lib.repos.services.api.models.response.messaging.chat.MessagesChatResponse
import lib.repos.services.api.models.response.messaging.chat.SendChatResponse
import lib.repos.services.api.models.response.user.photo.AddPhotoResponse

interface ChatRepository {

    suspend fun addPhoto(item: AddPhotoRequest): Data<AddPhotoResponse>

    suspend fun getMessages(item: MessagesChatRequest): Data<MessagesChatResponse>

    suspend fun sendMessage(item: SendChatRequest): Data<SendChatResponse>

    /**
     * The out projection lets implementations return Data of any BaseResponse subtype, while
     * callers read it only as BaseResponse.
     */
    suspend fun setRead(login: String): Data<out BaseResponse>
}
