/*
 * Closed set of ways a video call can end, each a Parcelable singleton that can travel in Intents
 * or Bundles.
 */
package lib.logic.usecases.videocall.models

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

sealed interface TypeEndVideoCallModel : Parcelable {
    @Parcelize
    object Normal : TypeEndVideoCallModel

    @Parcelize
    object Cancel : TypeEndVideoCallModel

    @Parcelize
    object LowBalance : TypeEndVideoCallModel
}
