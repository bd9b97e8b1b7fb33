/*
 * Describes a call participant and parcels it by hand: login and name as required strings, age
 * behind a presence int, and photo as a nullable string.
 */
package lib.logic.usecases.videocall.models

import android.os.Parcelable

data class VideoCallUserModel(
    val login: String,
    val name: String,
    val age: Int?,
    val photo: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        with(dest) {
            writeString(login)
            writeString(name)
            // presence flag precedes the optional age
            if (age == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // Example: an age of 30 writes the ints 1 then 30, while a null age writes only 0,
                // so the reader takes a second int only after a non-zero flag.
                writeInt(age)
            }
            writeString(photo)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoCallUserModel> {
        override fun createFromParcel(source: android.os.Parcel): VideoCallUserModel {
            // login and name are asserted non-null because the writer always passes non-null
            // values for them.
            val login = source.readString()!!
            val name = source.readString()!!
            val age = if (source.readInt() == 0) {
                null
            } else {
                source.readInt()
            }
            val photo = source.readString()
            return VideoCallUserModel(login, name, age, photo)
        }

        override fun newArray(size: Int): Array<VideoCallUserModel?> = arrayOfNulls(size)
    }
}
