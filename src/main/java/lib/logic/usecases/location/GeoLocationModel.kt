/*
 * Describes a location choice at city, region and country level, where any code or name may be
 * null, together with nearby and prompt flags. It serialises itself to an Android Parcel by hand.
 * writeToParcel and createFromParcel share one layout, so a change in either must be mirrored in
 * the other.
 */
package lib.logic.usecases.location

import android.os.Parcel
import android.os.Parcelable

/**
 * Гео положение
 */
data class GeoLocationModel(
    // код города
    val cityCode: Int? = null,
    // код страны
    val countryCode: Int? = null,
    // код области
    val regionCode: Int? = null,

    // название города
    val cityName: String? = null,
    // название страны
    val countryName: String? = null,
    // область
    val regionName: String? = null,

    val isNearby: Boolean = false,
    val isPrompt: Boolean = false,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Int code is written as a presence marker: 0 for null, or 1 followed by the
        // value. This keeps null distinct from a code that is actually 0.
        if (cityCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cityCode)
        }

        if (countryCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(countryCode)
        }

        if (regionCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(regionCode)
        }

        // writeString accepts null, so the names need no presence marker.
        parcel.writeString(cityName)
        parcel.writeString(countryName)
        parcel.writeString(regionName)

        // Booleans are stored as ints, 1 for true and 0 for false.
        parcel.writeInt(if (isNearby) 1 else 0)
        parcel.writeInt(if (isPrompt) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeoLocationModel> {
        override fun createFromParcel(parcel: Parcel): GeoLocationModel {
            return GeoLocationModel(
                cityCode = if (parcel.readInt() == 0) null else parcel.readInt(),
                countryCode = if (parcel.readInt() == 0) null else parcel.readInt(),
                regionCode = if (parcel.readInt() == 0) null else parcel.readInt(),

                cityName = parcel.readString(),
                countryName = parcel.readString(),
                regionName = parcel.readString(),

                isNearby = parcel.readInt() != 0,
                isPrompt = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<GeoLocationModel?> {
            return arrayOfNulls(size)
        }
    }
}
