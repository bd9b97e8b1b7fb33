/*
 * Two parcelable singletons for a message's owner; being sealed, a when over them needs no else.
 */
package lib.logic.usecases.chat.messaging.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface MessageOwnerModel : Parcelable {
    @Parcelize
    object Me : MessageOwnerModel

    @Parcelize
    object Other : MessageOwnerModel
}
