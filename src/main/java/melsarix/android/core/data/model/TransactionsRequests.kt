/*
 * Builds the JSON request body for one page of transactions for a mobile line and bank.
 */
package melsarix.android.core.data.model

import com.google.gson.annotations.SerializedName
import melsarix.android.core.data.api.model.ApiCodes

/**
 * By default it asks for the first page (index 0) of 16 items, with the type code taken from
 * ApiCodes.TRANSACTIONS.
 */
data class TransactionsRequests(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String,

    @SerializedName("BankId")
    var bankId: String,

    @SerializedName("PageIndex")
    var pageIndex: Int = 0,

    @SerializedName("PageSize")
    var pageSize: Int = 16,

    @SerializedName("TransactionType")
    val transactionType: String = ApiCodes.TRANSACTIONS.code
)
