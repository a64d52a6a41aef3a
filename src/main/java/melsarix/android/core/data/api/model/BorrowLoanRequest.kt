/*
 * Holds a loan borrow request that Gson turns into JSON, writing each constructor value under the
 * key named in its annotation.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class BorrowLoanRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String,
    @SerializedName("LoanProductCode") val loanProductCode: String,
    @SerializedName("TransactionAmount") val amount: String
) {
    /**
     * These codes are body fields, so they are fixed and are left out of equals, hashCode and
     * copy.
     */
    @SerializedName("TransactionType") val transactionType: String = ApiCodes.LOANS.code
    @SerializedName("Type") val type: String = ApiCodes.LOAN_BORROW.code
}
