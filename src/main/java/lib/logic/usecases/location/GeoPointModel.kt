/*
 * Holds a latitude and longitude pair and writes it to a Parcel as two doubles, which CREATOR
 * reads back in the same order.
 */
package lib.logic.usecases.location

import android.os.Parcel
import android.os.Parcelable

data class GeoPointModel(
    val latitude: Double,
    val longitude: Double,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeoPointModel> {
        override fun createFromParcel(parcel: Parcel): GeoPointModel {
            // The arguments are positional: the first double read is latitude and the second is
            // longitude, matching writeToParcel.
            return GeoPointModel(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<GeoPointModel?> {
            return arrayOfNulls(size)
        }
    }
}
