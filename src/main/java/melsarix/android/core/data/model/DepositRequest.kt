/*
 * Builds the JSON body of a deposit request for Gson.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName
import melsarix.android.core.data.api.model.ApiCodes

data class DepositRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("AccountNumber") val accountNumber: Int,
    @SerializedName("AccountDescription") val accountDescription: String,
    @SerializedName("AccountType") val accountType: Int,
    @SerializedName("TransactionAmount") val amount: Int
) {
    /**
     * It is declared in the body, so it stays out of equals, copy and toString but is still
     * serialised; every deposit carries ApiCodes.DEPOSIT's code.
     */
    @SerializedName("TransactionType") val transactionType: String = ApiCodes.DEPOSIT.code
}
