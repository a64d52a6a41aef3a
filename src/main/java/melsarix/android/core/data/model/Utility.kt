/*
 * Passes a utility's name and paybill number between Android components through a hand-written
 * Parcelable.
 */
package melsarix.android.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class Utility(
    val name: String,
    val paybillNumber: Int
) : Parcelable {

    /**
     * The name is written before the number, and createFromParcel reads them back in that same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(paybillNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Utility> {
        override fun createFromParcel(parcel: Parcel): Utility {
            // A null name in the parcel throws here because of the non-null assertion.
            return Utility(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<Utility?> {
            return arrayOfNulls(size)
        }
    }
}
