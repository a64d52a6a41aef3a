/*
 * Request for sectors data that Gson can serialize and Android can pass through a Parcel, with
 * transactionType and type defaulting to ApiCodes values. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order: the address string, the bankId
 * flag and value, then the two codes.
 */
package melsarix.android.core.data.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SectorsRequest(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?,
    @SerializedName("BankId")
    var bankId: Int?,
    @SerializedName("TransactionType")
    var transactionType: String = ApiCodes.LOANS.code,
    @SerializedName("Type")
    var type: String = ApiCodes.TRANSACTIONS.code
) : Parcelable {

    /**
     * The order here must match createFromParcel exactly, because adding a field on only one side
     * shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressMobileLine)
        // A nullable Int is written as a presence flag followed by the value
        val bankId = this.bankId
        if (bankId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(bankId)
        }
        parcel.writeString(transactionType)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectorsRequest> {
        /**
         * Kotlin evaluates arguments left to right, so the flag is read before its value, and a
         * null code string would throw at !!.
         */
        override fun createFromParcel(parcel: Parcel): SectorsRequest {
            return SectorsRequest(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SectorsRequest?> {
            return arrayOfNulls(size)
        }
    }
}
