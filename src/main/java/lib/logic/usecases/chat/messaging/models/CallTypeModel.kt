/*
 * Closed set of five call kinds, each a parcelable singleton, so a kind can be passed through a
 * Bundle or Intent.
 */
package lib.logic.usecases.chat.messaging.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface CallTypeModel : Parcelable {
    @Parcelize
    object Incoming : CallTypeModel

    @Parcelize
    object Outgoing : CallTypeModel

    @Parcelize
    object Missed : CallTypeModel

    @Parcelize
    object Reject : CallTypeModel

    @Parcelize
    object NoAnswer : CallTypeModel
}
