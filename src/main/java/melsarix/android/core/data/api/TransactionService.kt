/*
 * Retrofit declarations for account, loan, payment and guarantor calls. Every one is a suspend
 * POST to the single path BankToMobile, so the request body is all that tells them apart. Through
 * NetworkProvider's client, each body is encrypted on the way out and each reply decrypted before
 * Gson parses it into the declared return type. When decryption fails, the interceptor substitutes
 * a GenericApiResponse object, so what a caller sees depends on its return type. Methods returning
 * GenericApiResponse get the failure in-band, typed models get mostly empty fields, and lists
 * throw.
 */
package melsarix.android.core.data.api

import com.google.gson.JsonObject

import melsarix.android.core.data.api.model.AuthorizeGuarantorRequest
import melsarix.android.core.data.api.model.BalanceEquiryRequest
import melsarix.android.core.data.api.model.BanksResponseItem
import melsarix.android.core.data.api.model.BorrowLoanRequest
import melsarix.android.core.data.api.model.BuyAirtimeRequest
import melsarix.android.core.data.api.model.BuyGoodsRequest
import melsarix.android.core.data.api.model.CalculateGuarantorsRequest
import melsarix.android.core.data.api.model.GenericApiResponse
import melsarix.android.core.data.api.model.GetAccountsRequest
import melsarix.android.core.data.api.model.GetBankRequest
import melsarix.android.core.data.api.model.GetChannelsRequest
import melsarix.android.core.data.api.model.GetLoanProductsRequest
import melsarix.android.core.data.api.model.GuarantorShipRequestItem
import melsarix.android.core.data.api.model.GuarantorShipRequests
import melsarix.android.core.data.api.model.LoanLimitRequest
import melsarix.android.core.data.api.model.LoansGuaranteedRequest
import melsarix.android.core.data.api.model.MiniStatementRequest
import melsarix.android.core.data.api.model.MyGuarantorsRequest
import melsarix.android.core.data.api.model.NyatiLoanRequest
import melsarix.android.core.data.api.model.OffSetableAccountItem
import melsarix.android.core.data.api.model.OffSetableAccountsRequest
import melsarix.android.core.data.api.model.PayBillsRequest
import melsarix.android.core.data.api.model.SectorsRequest
import melsarix.android.core.data.api.model.SectorsResponseItem
import melsarix.android.core.data.api.model.SendToBankRequest
import melsarix.android.core.data.api.model.StopChannelRequest
import melsarix.android.core.data.api.model.WithdrawMpesaRequest
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.Balance
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.DepositRequest
import melsarix.android.core.data.model.DepositResponse
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanLimit
import melsarix.android.core.data.model.LoanTransactionsRequest
import melsarix.android.core.data.model.RepayLoanRequest
import melsarix.android.core.data.model.TransactionsModel
import melsarix.android.core.data.model.TransactionsRequests

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface TransactionService {
    /**
     * The only call here that asks the server to close the connection after replying.
     */
    @POST("BankToMobile")
    @Headers("Connection:close")
    suspend fun getTransactions(@Body request: TransactionsRequests): TransactionsModel

    /**
     * Loan transactions parse into the same TransactionsModel as account transactions; only the
     * request type differs.
     */
    @POST("BankToMobile")
    suspend fun getLoanTransactions(@Body request: LoanTransactionsRequest): TransactionsModel

    /**
     * A failure object cannot be parsed as a JSON array, so list-returning calls like this one
     * throw instead of returning the failure.
     */
    @POST("BankToMobile")
    suspend fun getAccounts(@Body request: GetAccountsRequest): List<Account>

    /**
     * On decryption failure, Gson fills only the Balance fields whose names match the failure
     * object and leaves the rest at their defaults.
     */
    @POST("BankToMobile")
    suspend fun getBalance(@Body request: BalanceEquiryRequest): Balance

    /**
     * Failures arrive here as data, with ApiCodes.FAILURE's code as the first field and, in the
     * list, the HTTP status and raw reply text.
     */
    @POST("BankToMobile")
    suspend fun getMiniStatement(@Body request: MiniStatementRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun payBill(@Body request: PayBillsRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun fetchOffsetableAccs(@Body request: OffSetableAccountsRequest): List<OffSetableAccountItem>

    @POST("BankToMobile")
    suspend fun borrowLoan(@Body request: BorrowLoanRequest): GenericApiResponse

    /**
     * Shares DepositResponse with deposit, so repayment and deposit replies are read the same way.
     */
    @POST("BankToMobile")
    suspend fun repayLoan(@Body request: RepayLoanRequest): DepositResponse

    @POST("BankToMobile")
    suspend fun getLoanLimit(@Body request: LoanLimitRequest): LoanLimit

    @POST("BankToMobile")
    suspend fun getLoansGuaranteed(@Body request: LoansGuaranteedRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun getLoanProducts(@Body request: GetLoanProductsRequest): List<Loan>

    /**
     * Any JSON object is accepted, including the failure object, so callers must check the keys
     * themselves.
     */
    @POST("BankToMobile")
    suspend fun calculateGuarantorsAmount(
        @Body request: CalculateGuarantorsRequest
    ): JsonObject

    @POST("BankToMobile")
    suspend fun nyatiLoanApplication(@Body request: NyatiLoanRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun sendToBank(@Body request: SendToBankRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun fetchPendingGuarantorShipRequests(
        @Body request: GuarantorShipRequests
    ): List<GuarantorShipRequestItem>

    @POST("BankToMobile")
    suspend fun deposit(@Body request: DepositRequest): DepositResponse

    /**
     * Declared as Any, so Gson yields untyped maps, lists, strings, doubles or booleans, which
     * callers must cast.
     */
    @POST("BankToMobile")
    suspend fun authorizeGuarantorShipRequests(
        @Body request: AuthorizeGuarantorRequest
    ): Any

    @POST("BankToMobile")
    suspend fun buyAirtime(@Body request: BuyAirtimeRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun buyGoods(@Body request: BuyGoodsRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun getBanks(@Body request: GetBankRequest): List<BanksResponseItem>

    @POST("BankToMobile")
    suspend fun getSectors(@Body request: SectorsRequest): List<SectorsResponseItem>

    @POST("BankToMobile")
    suspend fun getMyGuarantors(@Body request: MyGuarantorsRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun getChannels(@Body request: GetChannelsRequest): List<Channel>

    @POST("BankToMobile")
    suspend fun withdrawToMpesa(@Body request: WithdrawMpesaRequest): GenericApiResponse

    @POST("BankToMobile")
    suspend fun stopChannel(
        @Body stopChannelRequest: StopChannelRequest
    ): GenericApiResponse
}
