/*
 * Request body for a loan application, serialized with Gson using the JSON keys in the
 * SerializedName annotations. The transactionType and type fields default to ApiCodes constants,
 * so a caller usually fills in only the applicant's details. sectorName has no annotation, so Gson
 * writes it under its Kotlin property name.
 */
package melsarix.android.core.data.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var with a default, so an empty request can be built first and then
 * filled in step by step.
 */
data class NyatiLoanRequest(
    @SerializedName("AddressMobileLine")
    var addressMobileLine: String?= null,
    @SerializedName("BankId")
    var bankId: String?= null,
    @SerializedName("Guarantors")
    var guarantors: List<NyatiGuarantor>?= null,
    @SerializedName("LoanProductCode")
    var loanProductCode: String?= null,
    @SerializedName("LoanSectorId")
    var loanSectorId: String?= null,
    @SerializedName("OffsetCustomerAccounts")
    var offsetCustomerAccounts: List<OffsetCustomerAccount>?= null,
    @SerializedName("TransactionAmount")
    var transactionAmount: Int?= null,
    @SerializedName("TransactionType")
    var transactionType: String?= ApiCodes.LOANS.code,
    @SerializedName("Type")
    var type: String?= ApiCodes.NYATI_LOAN.code,
//    Extra Variables
    var sectorName: String?= null,
)
