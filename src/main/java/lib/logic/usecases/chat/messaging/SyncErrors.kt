/*
 * Implements the function type over an insertion-ordered map of string keys to request/model
 * pairs, so this object can be passed where that callback is expected. Its invoke returns without
 * reading or changing the map.
 */
package lib.logic.usecases.chat.messaging

import java.util.LinkedHashMap

import kotlin.Pair

import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.repos.services.api.models.request.chat.SendChatRequest

private object SyncErrors : (LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>) -> Unit {

    override fun invoke(messages: LinkedHashMap<String, Pair<SendChatRequest, MessagingChatModel>>) {
    }

}
