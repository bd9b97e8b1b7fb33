/*
 * Holds one address result, made of coordinates, two text fields and a distance, and carries it
 * across Android Parcel boundaries by hand. writeToParcel and CREATOR.createFromParcel must handle
 * the five fields in the same order, because values in a Parcel carry no names.
 */
package lib.logic.usecases.location

import android.os.Parcel
import android.os.Parcelable

/**
 * Адрес
 */
data class AddressLocationModel(
    /**
     * Широта
     */
    val latitude: Double,
    /**
     * Долгота
     */
    val longitude: Double,
    /**
     * Название места
     */
    val address: String,
    /**
     * Полный адрес
     */
    val title: String,
    /**
     * Расстояние до [latitude] [longitude]
     */
    val distance: Float = 0f,
) : Parcelable {

    /**
     * The field order here is the parcel layout: two doubles, then the two strings, then the
     * float. createFromParcel reads them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(address)
        parcel.writeString(title)
        parcel.writeFloat(distance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressLocationModel> {
        /**
         * The !! on both strings throws if the parcel holds null at that position. Parcels written
         * by writeToParcel always hold the non-null address and title there.
         */
        override fun createFromParcel(parcel: Parcel): AddressLocationModel {
            return AddressLocationModel(
                latitude = parcel.readDouble(),
                longitude = parcel.readDouble(),
                address = parcel.readString()!!,
                title = parcel.readString()!!,
                distance = parcel.readFloat(),
            )
        }

        override fun newArray(size: Int): Array<AddressLocationModel?> {
            return arrayOfNulls(size)
        }
    }
}
