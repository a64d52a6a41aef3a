/*
 * Request body for listing loan products. Callers give only the line, bank and device.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

data class GetLoanProductsRequest(
    @SerializedName("AddressMobileLine") val mobileNumber: String,
    @SerializedName("BankId") val bankId: String,
    @SerializedName("DeviceId") val deviceId: String
) {
    /**
     * These two values are fixed here, so they cannot be set through the constructor or copy.
     */
    @SerializedName("TransactionType") val transactionType: String = ApiCodes.LOANS.code

    @SerializedName("Type") val type: String = ApiCodes.LOAN_PRODUCTS.code
}
