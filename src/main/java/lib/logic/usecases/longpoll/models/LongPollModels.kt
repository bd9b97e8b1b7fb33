/*
 * Defines the events a long poll can deliver as one closed set of Parcelable variants: an empty
 * marker, a chat message, a video call state, a photo rating and a proof photo result. Each
 * variant writes its fields to a Parcel in a fixed order. Its CREATOR reads them back in that same
 * order, through a private Parcel constructor or, for the marker, by returning the singleton. Any
 * change to what a variant writes must be mirrored in how it is read.
 */
package lib.logic.usecases.longpoll.models

import android.os.Parcel
import android.os.Parcelable
import lib.logic.usecases.chat.messaging.models.MessagingChatModel
import lib.logic.usecases.videocall.models.VideoCallStateModel

/**
 * Being sealed, every implementation is declared here, so a when over the type can be exhaustive
 * without an else branch.
 */
sealed interface LongPollModels : Parcelable {
    object None : LongPollModels {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Marker value; the singleton carries no state.
            out.writeInt(1)
        }

        @JvmField
        @Suppress("Unused")
        val CREATOR = object : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                // The marker written by writeToParcel is read and discarded so the parcel position
                // matches what was written; the singleton is returned rather than a new instance.
                parcel.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Message(
        val item: MessagingChatModel,
    ) : LongPollModels {
        /**
         * Reads the nested parcelable with this class's loader; the !! throws if a null was stored
         * in its place.
         */
        private constructor(parcel: Parcel) : this(
            item = parcel.readParcelable(Message::class.java.classLoader)!!
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(item, flags)
        }

        /**
         * The companion holds CREATOR so that it is exposed as a static field of the class, as
         * Parcelable requires.
         */
        companion object {
            @JvmField
            @Suppress("Unused")
            val CREATOR = object : Parcelable.Creator<Message> {
                override fun createFromParcel(parcel: Parcel): Message {
                    return Message(parcel)
                }

                override fun newArray(size: Int): Array<Message?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class VideoCall(
        val item: VideoCallStateModel,
    ) : LongPollModels {
        /**
         * Mirrors Message: the item written by writeToParcel is read back with this class's
         * loader, and the read fails with an exception on null.
         */
        private constructor(parcel: Parcel) : this(
            item = parcel.readParcelable(VideoCall::class.java.classLoader)!!
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(item, flags)
        }

        companion object {
            @JvmField
            @Suppress("Unused")
            val CREATOR = object : Parcelable.Creator<VideoCall> {
                override fun createFromParcel(parcel: Parcel): VideoCall {
                    return VideoCall(parcel)
                }

                override fun newArray(size: Int): Array<VideoCall?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class RatingPhoto(
        val id: Int,
        val rating: RatingPhotoModel
    ) : LongPollModels {
        /**
         * The id is read before the rating name because writeToParcel writes them in that order.
         * valueOf throws IllegalArgumentException if the stored name matches no current constant.
         */
        private constructor(parcel: Parcel) : this(
            id = parcel.readInt(),
            rating = RatingPhotoModel.valueOf(parcel.readString()!!)
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(id)
            // The enum is stored by its name rather than its ordinal, so reordering constants does
            // not change which value is read back.
            out.writeString(rating.name)
        }

        companion object {
            @JvmField
            @Suppress("Unused")
            val CREATOR = object : Parcelable.Creator<RatingPhoto> {
                override fun createFromParcel(parcel: Parcel): RatingPhoto {
                    return RatingPhoto(parcel)
                }

                override fun newArray(size: Int): Array<RatingPhoto?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class ProofPhoto(
        val isAccepted: Boolean,
    ) : LongPollModels {
        /**
         * Any nonzero int reads as true. writeToParcel only ever writes 1 or 0, so true maps to 1
         * and back to true.
         */
        private constructor(parcel: Parcel) : this(
            isAccepted = parcel.readInt() != 0
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isAccepted) 1 else 0)
        }

        companion object {
            @JvmField
            @Suppress("Unused")
            val CREATOR = object : Parcelable.Creator<ProofPhoto> {
                override fun createFromParcel(parcel: Parcel): ProofPhoto {
                    return ProofPhoto(parcel)
                }

                override fun newArray(size: Int): Array<ProofPhoto?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
