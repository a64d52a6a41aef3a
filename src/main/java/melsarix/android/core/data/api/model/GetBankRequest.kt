/*
 * Mutable request for the bank list. The line and bank id may be null, and the transaction type
 * defaults to the bank-fetch code.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GetBankRequest(
    @SerializedName("AddressMobileLine") var addressMobileLine: String?,
    @SerializedName("BankId") var bankId: Int?,
    @SerializedName("TransactionType") var transactionType: String = ApiCodes.FETCH_BANKS.code,
)
