/*
 * Builds a loan repayment body. Unlike DepositRequest, the amount is a String here, and both
 * transaction codes are fixed in the body, outside equals and copy.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName
import melsarix.android.core.data.api.model.ApiCodes

data class RepayLoanRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("LoanProductCode") val loanProductCode: String,
    @SerializedName("TransactionAmount") val amount: String
) {
    @SerializedName("TransactionType") val transactionType: String = ApiCodes.LOANS.code
    @SerializedName("Type") val type: String = ApiCodes.REPAY_LOAN.code
}
