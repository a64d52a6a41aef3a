/*
 * Carries a loan product's description and code, read by Gson and passed between components as a
 * Parcelable.
 */
package melsarix.android.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Loan(
    @SerializedName("Description") val name: String?,
    @SerializedName("Code") val code: String
) : Parcelable {
    /**
     * The write order, name then code, must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Loan> {
        override fun createFromParcel(parcel: Parcel): Loan {
            // code is a non-null String when written, so the !! holds for parcels this class
            // wrote.
            return Loan(parcel.readString(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Loan?> {
            return arrayOfNulls(size)
        }
    }
}
