/*
 * Models the items of a chat list as one sealed, Parcelable type: each variant maps its own id and
 * date onto the shared uid and time, so mixed entries can be keyed and sorted alike.
 */
package lib.logic.usecases.chat.messaging.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import lib.logic.managers.converters.RelativeTime

sealed class MessagingChatModel(
    val uid: String,
    val time: Long
) : Parcelable {

    @Parcelize
    data class Date(
        val id: String,
        val date: Long,
        val relative: RelativeTime
    ) : MessagingChatModel(
        uid = id,
        time = date
    )

    /**
     * The name and login fields default to null, so callers may omit them.
     */
    @Parcelize
    data class Api(
        val id: String,
        val owner: MessageOwnerModel,
        val type: MessageTypeModel,
        val isRead: Boolean,
        val date: Long,
        val timeFormat: String,
        val relativeTime: RelativeTime,
        val name : String? = null,
        val login: String? = null
    ) : MessagingChatModel(
        uid = id,
        time = date
    )

    @Parcelize
    data class Premium(
        val id: String,
        val date: Long,
        val message: String? = null
    ) : MessagingChatModel(
        uid = id,
        time = date
    )
}
