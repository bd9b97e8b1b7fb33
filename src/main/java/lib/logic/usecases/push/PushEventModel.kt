/*
 * A handler can switch over one sealed Parcelable type exhaustively, and whichever case it holds
 * survives being put into an intent and read back.
 */
package lib.logic.usecases.push

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A parsed push payload. It is Parcelable so a notification intent can carry it back to the app.
 * id doubles as the notification tag and hash as the notification id.
 */
sealed class PushEventModel : Parcelable {

    /**
     * Has no fields, so the case is one shared instance.
     */
    @Parcelize
    object None : PushEventModel()

    /**
     * A notification with no sender: unlike the other cases it has no userId or avatar, only title
     * and message text.
     */
    @Parcelize
    data class Text(
        val id: String,
        val hash: Int,
        val title: String,
        val message: String,
        val link: String?,
        val sound: Boolean,
    ) : PushEventModel()

    /**
     * userFullName is the name shown for the sender; title is the text of the push.
     */
    @Parcelize
    data class Message(
        val id: String,
        val hash: Int,
        val userId: String,
        val userName: String,
        val userFullName: String,
        val title: String,
        val userAge: Int?,
        val avatar: String?,
        val link: String?,
        val sound: Boolean,
    ) : PushEventModel()

    /**
     * Unlike Message and VideoCall, a like has no userName, userFullName or userAge, and keeps its
     * own message text besides the title.
     */
    @Parcelize
    data class Like(
        val id: String,
        val hash: Int,
        val userId: String,
        val title: String,
        val message: String,
        val avatar: String?,
        val link: String?,
        val sound: Boolean,
    ) : PushEventModel()

    /**
     * userFullName is the name shown for the caller; title is the text of the push.
     */
    @Parcelize
    data class VideoCall(
        val id: String,
        val hash: Int,
        val userId: String,
        val userName: String,
        val userFullName: String,
        val title: String,
        val userAge: Int?,
        val avatar: String?,
        val link: String?,
        val sound: Boolean,
    ) : PushEventModel()
}
