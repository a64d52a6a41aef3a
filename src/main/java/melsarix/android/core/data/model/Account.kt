/*
 * Account read from JSON through Gson field names and passed between Android components as a
 * Parcelable.
 */
package melsarix.android.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Accounts are product holdings of the user
 */
data class Account(
    @SerializedName("TargetProductCode") val productCode: Int,
    @SerializedName("TargetProductDescription") val productDescription: String,
    @SerializedName("FullAccountNumber") val accountNumber: String?,
    @SerializedName("Id") val id: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in declaration order, so createFromParcel must read them back in exactly
     * this order or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(productCode)
        parcel.writeString(productDescription)
        parcel.writeString(accountNumber)
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            // The casts to String fail if the description or id was written as null, while the
            // account number may stay null.
            return Account(
                parcel.readInt(),
                parcel.readString() as String,
                parcel.readString(),
                parcel.readString() as String
            )
        }

        override fun newArray(size: Int): Array<Account?> {
            return arrayOfNulls(size)
        }
    }
}
