/*
 * Defines the closed set of chat message payloads (text, image, call, meeting, location,
 * greeting), each of which can be flattened into an Android Parcel and rebuilt from it. Each
 * variant writes its fields in writeToParcel, and its companion CREATOR reads them back in exactly
 * the same order. Because of this, the two methods of a variant must always be changed together.
 * Nullable fields carry an int presence flag before the value, booleans travel as 1 or 0 ints, and
 * enums travel by their constant name.
 */
package lib.logic.usecases.chat.messaging.models

import android.os.Parcel
import android.os.Parcelable

import lib.repos.services.api.constants.parameters.HelloType
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.constants.parameters.MeetingsStatus

/**
 * Being sealed, a when expression over a MessageTypeModel can cover all six variants without an
 * else branch.
 */
sealed interface MessageTypeModel : Parcelable {

    data class Text(val message: String) : MessageTypeModel {

        companion object CREATOR : Parcelable.Creator<Text> {
            override fun createFromParcel(parcel: Parcel): Text {
                // The !! holds because writeToParcel always writes the non-null message; a parcel
                // carrying a null string at this position would throw here.
                return Text(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Text?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class Image(
        val url: String,
        val isLoaded: Boolean = true,
    ) : MessageTypeModel {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            // Stored as 1 or 0, and createFromParcel treats any non-zero int as true.
            parcel.writeInt(if (isLoaded) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image {
                return Image(
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Call(
        val type: CallTypeModel,
        val hourDuration: Long?,
        val minutesDuration: Long?,
        val secondsDuration: Long?,
    ) : MessageTypeModel {

        companion object CREATOR : Parcelable.Creator<Call> {
            override fun createFromParcel(parcel: Parcel): Call {
                return Call(
                    parcel.readParcelable<CallTypeModel>(
                        Call::class.java.classLoader
                    )!!,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null
                )
            }

            override fun newArray(size: Int): Array<Call?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * After the type, each nullable duration becomes either a single 0 or a 1 followed by the
         * long; for example hourDuration = null, minutesDuration = 5, secondsDuration = 30
         * produces 0, 1, 5, 1, 30.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(type, flags)
            if (hourDuration == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(hourDuration)
            }
            if (minutesDuration == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(minutesDuration)
            }
            if (secondsDuration == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(secondsDuration)
            }
        }
    }

    data class Meeting(
        val id: String,
        val status: MeetingsStatus,
        val format: MeetingsFormat,
        val type: Int? = null,
        val isProcessed: Boolean = false,
    ) : MessageTypeModel {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            // Enums are stored by name, so a name that no longer matches a MeetingsStatus or
            // MeetingsFormat constant makes valueOf throw IllegalArgumentException on reading.
            parcel.writeString(status.name)
            parcel.writeString(format.name)
            // Presence flag 1 followed by the value, or a single 0 when absent
            parcel.writeInt(type?.let {
                parcel.writeInt(1)
                it
            } ?: 0)
            parcel.writeInt(if(isProcessed) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Meeting> {
            override fun createFromParcel(parcel: Parcel): Meeting {
                return Meeting(
                    id = parcel.readString()!!,
                    status = MeetingsStatus.valueOf(parcel.readString()!!),
                    format = MeetingsFormat.valueOf(parcel.readString()!!),
                    type = if (parcel.readInt() != 0) parcel.readInt() else null,
                    isProcessed = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Meeting?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Geo(
        val longitude: Double,
        val latitude: Double
    ) : MessageTypeModel {

        companion object CREATOR : Parcelable.Creator<Geo> {
            override fun createFromParcel(parcel: Parcel): Geo {
                // Arguments are positional: the first double read is longitude and the second
                // latitude, matching the write order in writeToParcel.
                return Geo(
                    parcel.readDouble(),
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<Geo?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(longitude)
            parcel.writeDouble(latitude)
        }
    }

    data class Hello(val type: HelloType) : MessageTypeModel {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type.name)
        }

        companion object CREATOR : Parcelable.Creator<Hello> {
            override fun createFromParcel(parcel: Parcel): Hello {
                // HelloType.valueOf throws IllegalArgumentException if the stored name matches no
                // constant, and the !! fails on a null string.
                return Hello(HelloType.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Hello?> {
                return arrayOfNulls(size)
            }
        }

    }

}
