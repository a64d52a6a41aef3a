/*
 * Pairs a Loan with its LoanLimit so they can be passed as one Parcelable.
 */
package melsarix.android.core.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A loan product with the member's limit on it
 */
data class LoanWithLimit(
    val loan: Loan,
    val limit: LoanLimit
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes both objects back to back with no separator (name, code, loanLimit, bookBalance),
        // so createFromParcel must read the Loan first and then the LoanLimit.
        loan.writeToParcel(parcel, flags)
        limit.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoanWithLimit> {
        override fun createFromParcel(parcel: Parcel): LoanWithLimit {
            return LoanWithLimit(Loan.createFromParcel(parcel), LoanLimit.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<LoanWithLimit?> {
            return arrayOfNulls(size)
        }
    }
}
