/*
 * Declares the money operations the app uses: accounts and balances, statements, channels, loans
 * and guarantors, deposits, transfers to banks, phones and M-Pesa, till and pay bill payments,
 * airtime, saved utility bills and sectors. All but deleteUtilityBill and saveUtilityBill suspend
 * and return a Resource, so callers handle success and failure as values. Those two return
 * nothing, so callers get no result value from them.
 */
package melsarix.android.core.data.repository

import melsarix.android.core.data.api.model.AuthorizeGuarantorOptions
import melsarix.android.core.data.api.model.BanksResponseItem
import melsarix.android.core.data.api.model.GuarantorShipRequestItem
import melsarix.android.core.data.api.model.NyatiLoanRequest
import melsarix.android.core.data.api.model.OffSetableAccountItem
import melsarix.android.core.data.api.model.SectorsResponseItem
import melsarix.android.core.data.local.entities.UtilityBillEntity
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Balance
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.DepositResponse
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanLimit
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.PayBillBiller
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.TransactionsModel

interface TransactionRepository {

    suspend fun getAccounts(accountType: AccountType): Resource<List<Account>>

    suspend fun getAccountBalance(account: Account): Resource<Balance>

    suspend fun getTransactions(): Resource<TransactionsModel>

    suspend fun getLoanTransactions(): Resource<TransactionsModel>

    suspend fun getChannels(): Resource<List<Channel>>

    suspend fun stopChannel(channel: Channel): Resource<String>

    suspend fun getLoanProducts(): Resource<List<Loan>>

    suspend fun getLoansWithLimits(): Resource<List<LoanWithLimit>>

    suspend fun loanApplication(loanRequest: NyatiLoanRequest): Resource<String>

    suspend fun getLoanLimit(loan: Loan): Resource<LoanLimit>

    /**
     * Takes a Loan, the type listed by getLoanProducts and checked by getLoanLimit, with a Double
     * amount.
     */
    suspend fun borrowLoan(loan: Loan, amount: Double): Resource<String>

    /**
     * Takes a LoanWithLimit, the type listed by getLoansWithLimits, not a plain Loan.
     */
    suspend fun repayLoan(loan: LoanWithLimit, amount: Double): Resource<DepositResponse>

    suspend fun fetchPendingGuarantorShipRequests(): Resource<List<GuarantorShipRequestItem>>

    /**
     * option selects the answer given to the pending request named by guarantorRequestId.
     */
    suspend fun authorizeGuarantorShipRequests(
        option: AuthorizeGuarantorOptions,
        guarantorRequestId: String
    ): Resource<String>

    /**
     * Returns its result as a single String rather than a typed list.
     */
    suspend fun getLoansGuaranteed(): Resource<String>

    suspend fun requestMiniStatement(account: Account): Resource<String>

    suspend fun getMyGuarantors(account: Account): Resource<String>

    /**
     * Needs both the Account and a separately chosen AccountType, and the amount is an Int, unlike
     * the Double amounts of the transfer methods.
     */
    suspend fun deposit(
        account: Account,
        selectedAccountType: AccountType,
        enteredAmount: Int
    ): Resource<DepositResponse>

    suspend fun fetchBanks(): Resource<List<BanksResponseItem>>

    /**
     * Both amount and result are Int.
     */
    suspend fun calculateGuarantorsBasedOnAmount(amount: Int): Resource<Int>

    suspend fun fetchOffSetableAccs(): Resource<List<OffSetableAccountItem>>

    suspend fun sendToBank(
        amount: Double,
        bankCode: Int,
        recipientNumber: String,
        recipientName: String
    ): Resource<String>

    /**
     * amount and bankCode are nullable here, unlike sendToBank.
     */
    suspend fun pesalinkToPhone(
        amount: Double?,
        bankCode: Int?,
        recipientNumber: String
    ): Resource<String>

    suspend fun withdrawToMpesa(amount: Double, recipientNumber: String): Resource<String>

    /**
     * tillNumber is an Int, so leading zeros in a till number cannot be kept.
     */
    suspend fun buyGoods(amount: Double, tillNumber: Int): Resource<String>

    suspend fun buyAirtime(recipientNumber: String, amount: Double): Resource<String>

    /**
     * payBillNumber is a String, unlike tillNumber in buyGoods.
     */
    suspend fun payToPaybill(
        amount: Double,
        payBillNumber: String,
        accountNumber: String
    ): Resource<String>

    /**
     * Bills come back as local UtilityBillEntity records, the same type deleteUtilityBill accepts.
     */
    suspend fun getUtilityBills(): Resource<List<UtilityBillEntity>>

    suspend fun deleteUtilityBill(bill: UtilityBillEntity)

    /**
     * Builds a saved bill from a PayBillBiller plus account details and amount.
     */
    suspend fun saveUtilityBill(
        biller: PayBillBiller,
        accountName: String,
        accountNumber: String,
        amount: Double
    )

    suspend fun getSectors(): Resource<List<SectorsResponseItem>>
}
