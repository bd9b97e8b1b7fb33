/*
 * Models the states of a video call as a sealed set of Parcelable types, each writing and reading
 * its own fields by hand. Incoming, Outcoming and Talk share one layout: the user inline, then a
 * presence int and the optional settings, with Incoming adding an auto-answer int at the end. End,
 * Update and None carry no user. Every createFromParcel must read values in exactly the order its
 * writeToParcel wrote them, because a Parcel is read in sequence and one mismatch shifts every
 * later read.
 */
package lib.logic.usecases.videocall.models

import android.os.Parcelable

sealed interface VideoCallStateModel : Parcelable {

    data class Incoming(
        val user: VideoCallUserModel,
        val settings: VideoCallSettingsModel? = null,
        val isAutoAnswer: Boolean = false,
    ) : VideoCallStateModel, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            with(dest) {
                // The user is written inline without a class name, so the reader must call
                // VideoCallUserModel.CREATOR directly instead of readParcelable.
                user.writeToParcel(this, flags)
                // presence flag precedes the optional settings
                if (settings == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    settings.writeToParcel(this, flags)
                }
                // Booleans travel as ints: true becomes 1 and false becomes 0, and the reader
                // treats any non-zero value as true.
                writeInt(if (isAutoAnswer) 1 else 0)

            }
        }

        /**
         * Naming the companion CREATOR gives Incoming the static CREATOR field that Android looks
         * up when unparcelling.
         */
        companion object CREATOR : Parcelable.Creator<Incoming> {
            override fun createFromParcel(source: android.os.Parcel): Incoming {
                val user = VideoCallUserModel.CREATOR.createFromParcel(source)
                // A 0 flag means null and no settings data follows; any other value means a
                // settings object follows.
                val settings =
                    if (source.readInt() == 0) {
                        null
                    } else {
                        VideoCallSettingsModel.CREATOR.createFromParcel(source)
                    }
                val isAutoAnser = source.readInt() != 0
                return Incoming(user, settings, isAutoAnser)
            }

            override fun newArray(size: Int): Array<Incoming?> = arrayOfNulls(size)
        }

    }

    /**
     * Same layout as Incoming but without the trailing auto-answer int, so a parcel of one cannot
     * be read as the other.
     */
    data class Outcoming(
        val user: VideoCallUserModel,
        val settings: VideoCallSettingsModel? = null,
    ) : VideoCallStateModel, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            with(dest) {
                user.writeToParcel(this, flags)
                if (settings == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    settings.writeToParcel(this, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Outcoming> {
            override fun createFromParcel(source: android.os.Parcel): Outcoming {
                val user = VideoCallUserModel.CREATOR.createFromParcel(source)
                val settings =
                    if (source.readInt() == 0) {
                        null
                    } else {
                        VideoCallSettingsModel.CREATOR.createFromParcel(source)
                    }
                return Outcoming(user, settings)
            }

            override fun newArray(size: Int): Array<Outcoming?> = arrayOfNulls(size)
        }

    }


    data class End(
        val info: String,
        val status: String? = null,
        val type: TypeEndVideoCallModel = TypeEndVideoCallModel.Normal
    ) : VideoCallStateModel, Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            with(dest) {
                writeString(info)
                // writeString accepts null, so status needs no separate presence flag, unlike
                // settings.
                writeString(status)
                // writeParcelable records the type's class name before its data, which is why the
                // reader must pass a class loader.
                writeParcelable(type, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<End> {
            override fun createFromParcel(source: android.os.Parcel): End {

                val info = source.readString()!!
                val status = source.readString()
                val type =
                    source.readParcelable<TypeEndVideoCallModel>(End::class.java.classLoader)!!

                return End(info, status, type)
            }

            override fun newArray(size: Int): Array<End?> = arrayOfNulls(size)
        }
    }

    /**
     * Carries only the isCompanionVideo flag, parcelled as one int: 1 for true, 0 for false.
     */
    data class Update(val isCompanionVideo: Boolean) : VideoCallStateModel, Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(out: android.os.Parcel, flags: Int) {
            out.writeInt(if (isCompanionVideo) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Update> {
            override fun createFromParcel(`in`: android.os.Parcel) =
                Update(`in`.readInt() != 0)

            override fun newArray(size: Int): Array<Update?> = arrayOfNulls(size)
        }

    }

    /**
     * A singleton with no data; it still writes one int so that its reader has a value to consume,
     * which keeps writer and reader in step.
     */
    object None : VideoCallStateModel, Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(out: android.os.Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<None> = object : Parcelable.Creator<None> {
            override fun createFromParcel(`in`: android.os.Parcel): None {
                // The value is discarded; reading it only moves past the int that writeToParcel
                // wrote, and the same None instance is returned.
                `in`.readInt()
                return None
            }

            override fun newArray(size: Int): Array<None?> = arrayOfNulls(size)
        }

    }

    /**
     * Same layout as Outcoming: the user inline, a presence int, then the optional settings.
     */
    data class Talk(
        val user: VideoCallUserModel,
        val settings: VideoCallSettingsModel? = null,
    ) : VideoCallStateModel, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            with(dest) {
                user.writeToParcel(this, flags)
                if (settings == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    settings.writeToParcel(this, flags)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Talk> {
            override fun createFromParcel(source: android.os.Parcel): Talk {
                val user = VideoCallUserModel.CREATOR.createFromParcel(source)
                val settings =
                    if (source.readInt() == 0) {
                        null
                    } else {
                        VideoCallSettingsModel.CREATOR.createFromParcel(source)
                    }
                return Talk(user, settings)
            }

            override fun newArray(size: Int): Array<Talk?> = arrayOfNulls(size)
        }

    }
}
