/*
 * Holds a member's loan limit and book balance, read by Gson and sent through Parcels as two
 * doubles.
 */
package melsarix.android.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoanLimit(
    @SerializedName("LoanLimit") val loanLimit: Double,
    @SerializedName("BookBalance") val bookBalance: Double
) : Parcelable {
    /**
     * The order is positional: createFromParcel reads the first double as loanLimit and the second
     * as bookBalance, so swapping either side mixes the two up.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(loanLimit)
        parcel.writeDouble(bookBalance)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoanLimit> {
        override fun createFromParcel(parcel: Parcel): LoanLimit {
            return LoanLimit(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<LoanLimit?> {
            return arrayOfNulls(size)
        }
    }
}
