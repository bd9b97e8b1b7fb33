/*
 * Holds a video call's camera, speaker, microphone and ring sound settings as an immutable value
 * and flattens it into an Android Parcel. writeToParcel and CREATOR.createFromParcel must agree on
 * the same six-int order.
 */
package lib.logic.usecases.videocall.models

import android.os.Parcel
import android.os.Parcelable

data class VideoCallSettingsModel(
    val isSelfVideo: Boolean = true,
    val isCompanionVideo: Boolean = true,
    val isSpeakerOn: Boolean = true,
    val isMicMute: Boolean = false,
    val incomingCallSound: Int = 0,
    val outcomingCallSound: Int = 0
) : Parcelable {

    /**
     * Each Boolean is written as the int 1 or 0, in declaration order, so createFromParcel can
     * read the fields back by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isSelfVideo) 1 else 0)
        parcel.writeInt(if (isCompanionVideo) 1 else 0)
        parcel.writeInt(if (isSpeakerOn) 1 else 0)
        parcel.writeInt(if (isMicMute) 1 else 0)
        parcel.writeInt(incomingCallSound)
        parcel.writeInt(outcomingCallSound)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoCallSettingsModel> {
        override fun createFromParcel(parcel: Parcel): VideoCallSettingsModel {
            // Any nonzero int reads back as true. Reordering the reads here or the writes above
            // would silently swap values between fields.
            return VideoCallSettingsModel(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<VideoCallSettingsModel?> {
            return arrayOfNulls(size)
        }
    }

}
