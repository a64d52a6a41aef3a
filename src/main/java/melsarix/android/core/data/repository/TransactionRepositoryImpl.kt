/*
 * Builds requests for account, payment, loan, guarantorship and channel operations, sends them
 * through TransactionService, and wraps each outcome in a Resource. The user's mobile number comes
 * from ObjectStorage and the bank id from FeatureFlags. Utility bills are the exception: they are
 * stored and read locally through AppDao. Each remote method builds its request first and then
 * runs the service call inside `call`, so exceptions thrown there become parsed error resources.
 * Failures raised while building the request, such as a null deviceId, propagate out of the method
 * instead. Most write operations treat any response code other than ApiCodes.SUCCESS as a failure
 * and throw its joined messages.
 */
package melsarix.android.core.data.repository

import melsarix.android.core.data.api.TransactionService
import melsarix.android.core.data.api.model.ApiCodes
import melsarix.android.core.data.api.model.AuthorizeGuarantorOptions
import melsarix.android.core.data.api.model.AuthorizeGuarantorRequest
import melsarix.android.core.data.api.model.BalanceEquiryRequest
import melsarix.android.core.data.api.model.BanksResponseItem
import melsarix.android.core.data.api.model.BorrowLoanRequest
import melsarix.android.core.data.api.model.BuyAirtimeRequest
import melsarix.android.core.data.api.model.BuyGoodsRequest
import melsarix.android.core.data.api.model.CalculateGuarantorsRequest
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
import melsarix.android.core.data.local.AppDao
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.local.entities.UtilityBillEntity
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Balance
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.DepositRequest
import melsarix.android.core.data.model.DepositResponse
import melsarix.android.core.data.model.Loan
import melsarix.android.core.data.model.LoanLimit
import melsarix.android.core.data.model.LoanTransactionsRequest
import melsarix.android.core.data.model.LoanWithLimit
import melsarix.android.core.data.model.PayBillBiller
import melsarix.android.core.data.model.RepayLoanRequest
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.TransactionsModel
import melsarix.android.core.data.model.TransactionsRequests
import melsarix.android.core.utils.FeatureFlags
import melsarix.android.core.utils.parseRequestException

class TransactionRepositoryImpl(
    private val transactionService: TransactionService,
    private val objectStorage: ObjectStorage,
    private val featureFlags: FeatureFlags,
    private val appDao: AppDao,
) : TransactionRepository {

    /**
     * Read on first access and cached for the life of this repository, so a later change to
     * objectStorage.user is not seen. A null user at first access throws, and because this happens
     * outside `call` it is not wrapped.
     */
    private val mobileNumber by lazy { objectStorage.user!!.mobileNumber }

    override suspend fun getAccounts(accountType: AccountType): Resource<List<Account>> {
        // The `when` is an expression with no else branch, so a new AccountType value will not
        // compile until it is given a query code here.
        val type = when (accountType) {
            AccountType.SAVINGS -> ApiCodes.SAVINGS_ACCOUNT_QUERY.code
            AccountType.LOANS -> ApiCodes.LOAN_ACCOUNT_QUERY.code
            AccountType.INVESTMENTS -> ApiCodes.INVESTMENT_ACCOUNTS_QUERY.code
        }

        // The user's mobile number goes in accountNumber. The chosen type code selects which
        // accounts the server lists.
        val request = GetAccountsRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            transactionType = type,
        )

        return call {
            val response = transactionService.getAccounts(request)

            Resource.Success(data = response)
        }
    }

    override suspend fun getAccountBalance(account: Account): Resource<Balance> {
        // The specific account is identified by accountId. accountNumber still carries the user's
        // mobile number, as in getAccounts.
        val request = BalanceEquiryRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            accountId = account.id
        )

        return call {
            val response = transactionService.getBalance(request)

            Resource.Success(data = response)
        }

    }

    override suspend fun withdrawToMpesa(
        amount: Double,
        recipientNumber: String
    ): Resource<String> {
        // The code depends on whether the money goes to the user's own line. A recipient equal to
        // the stored mobile number selects ACCOUNT_TO_MOBILE_SELF, and any other number selects
        // ACCOUNT_TO_MOBILE_OTHER_NUMBER.
        val processingCode =
            if (mobileNumber == recipientNumber) ApiCodes.ACCOUNT_TO_MOBILE_SELF.code
            else ApiCodes.ACCOUNT_TO_MOBILE_OTHER_NUMBER.code

        val request = WithdrawMpesaRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            reference = "Account to M-Pesa",
            amount = amount.toString(),
            accountToMpesaType = processingCode,
            accountNumber = recipientNumber
        )

        return call {
            val response = transactionService.withdrawToMpesa(request)

            // A non-success code is turned into an exception carrying the space-joined server
            // messages, so `call` reports it as an error. On success the same joined messages
            // become the returned text.
            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }
            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun buyGoods(
        amount: Double,
        tillNumber: Int
    ): Resource<String> {
        // The till number travels in accountNumber as its decimal string, for example 123456
        // becomes "123456".
        val request = BuyGoodsRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            reference = "Account to M-Pesa",
            amount = amount.toString(),
            accountNumber = tillNumber.toString()
        )

        return call {
            val response = transactionService.buyGoods(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun payToPaybill(
        amount: Double,
        payBillNumber: String,
        accountNumber: String
    ): Resource<String> {
        // The paybill number is sent as accountNumber and the customer's own account number as
        // reference. For example, paybill "888880" with account "A12" sends accountNumber "888880"
        // and reference "A12".
        val request = PayBillsRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            amount = amount.toString(),
            accountNumber = payBillNumber,
            reference = accountNumber
        )

        return call {
            val response = transactionService.payBill(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }
            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun getUtilityBills(): Resource<List<UtilityBillEntity>> {
        // Read straight from the local database with no network call and no `call` wrapper, so a
        // DAO exception propagates to the caller.
        val bills = appDao.getAllUtilityBills()
        return Resource.Success(data = bills)
    }

    override suspend fun saveUtilityBill(
        biller: PayBillBiller,
        accountName: String,
        accountNumber: String,
        amount: Double
    ) {
        appDao.insertUtilityBill(
            UtilityBillEntity(
                id = "${biller.code}:$accountName:$accountNumber",
                billerName = biller.name,
                billerCode = biller.code,
                accountName = accountName,
                accountNumber = accountNumber,
                accountAmount = amount
            )
        )
    }

    override suspend fun deleteUtilityBill(bill: UtilityBillEntity) {
        // Deletion is purely local, with no server request.
        appDao.deleteUtilityBill(bill)
    }

    override suspend fun buyAirtime(
        recipientNumber: String,
        amount: Double
    ): Resource<String> {
        val request = BuyAirtimeRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            amount = amount.toString(),
            recipientNumber = recipientNumber,
        )

        return call {
            val response = transactionService.buyAirtime(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    /**
     * Only identifies the user and device. The server decides which products are returned.
     */
    override suspend fun getLoanProducts(): Resource<List<Loan>> {
        val request = GetLoanProductsRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
        )

        return call {
            val data = transactionService.getLoanProducts(request)
            Resource.Success(data)
        }
    }

    override suspend fun getLoanLimit(loan: Loan): Resource<LoanLimit> {
        val request = LoanLimitRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            loanProductCode = loan.code
        )

        return call {
            val data = transactionService.getLoanLimit(request)
            Resource.Success(data)
        }
    }

    /**
     * Fetches the product list and then requests a limit for each product one at a time, in
     * product order. Any failing limit call makes the whole result an error rather than a partial
     * list.
     */
    override suspend fun getLoansWithLimits(): Resource<List<LoanWithLimit>> {
        val request = GetLoanProductsRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
        )

        return call {
            val products = transactionService.getLoanProducts(request)
            val results = products.map { loan ->
                val limitRequest = LoanLimitRequest(
                    mobileNumber = mobileNumber,
                    bankId = featureFlags.bankId,
                    deviceId = objectStorage.deviceId!!,
                    loanProductCode = loan.code
                )
                val limit = transactionService.getLoanLimit(limitRequest)
                LoanWithLimit(loan = loan, limit = limit)
            }
            Resource.Success(results)
        }
    }

    override suspend fun borrowLoan(loan: Loan, amount: Double): Resource<String> {
        // The amount is sent as its Double string, for example 5000.0 becomes "5000.0".
        val request = BorrowLoanRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            loanProductCode = loan.code,
            amount = amount.toString()
        )

        return call {
            val response = transactionService.borrowLoan(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun requestMiniStatement(account: Account): Resource<String> {
        val request = MiniStatementRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            accountId = account.id
        )

        // The statement content is returned only as the joined response messages, not as
        // structured data.
        return call {
            val response = transactionService.getMiniStatement(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun getChannels(): Resource<List<Channel>> {
        val request = GetChannelsRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
        )

        return call {
            val response = transactionService.getChannels(request)

            Resource.Success(response)
        }
    }

    override suspend fun stopChannel(channel: Channel): Resource<String> {
        // The channel is identified to the server only by its type.
        val request = StopChannelRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            channelType = channel.type
        )

        return call {
            val response = transactionService.stopChannel(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))

        }
    }

    /**
     * The guaranteed loans are returned as joined message text, not as a list.
     */
    override suspend fun getLoansGuaranteed(): Resource<String> {
        val request = LoansGuaranteedRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!
        )

        return call {
            val response = transactionService.getLoansGuaranteed(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun getMyGuarantors(account: Account): Resource<String> {
        // As in getAccounts, accountNumber holds the mobile number and accountId selects the loan
        // account whose guarantors are listed.
        val request = MyGuarantorsRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = objectStorage.deviceId!!,
            accountId = account.id
        )
        return call {
            val response = transactionService.getMyGuarantors(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun getTransactions(): Resource<TransactionsModel> {
        // This request and several below send no deviceId, only the mobile line and bank id.
        val request = TransactionsRequests(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId,
        )

        return call {
            val response = transactionService.getTransactions(request)
            Resource.Success(data = response)
        }
    }

    override suspend fun deposit(
        account: Account,
        selectedAccountType: AccountType,
        enteredAmount: Int
    ): Resource<DepositResponse> {

        // Maps the account type to the numeric code the deposit request uses. LOANS gives 2,
        // INVESTMENTS gives 3, and SAVINGS or any other value falls back to 1.
        val accountType = when (selectedAccountType) {
            AccountType.LOANS -> 2
            AccountType.INVESTMENTS -> 3
            else -> 1
        }

        // The account's productCode is sent as accountNumber, and the amount is the whole-number
        // value the caller entered.
        val request = DepositRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            accountNumber = account.productCode,
            accountDescription = account.productDescription,
            accountType = accountType,
            amount = enteredAmount
        )

        return call {
            val response = transactionService.deposit(request = request)

            // A response without STK push enabled is treated as a failure whose message is the
            // server's narration. Only responses with STK push enabled are returned as success.
            if (!response.isSTKPUshEnabled) {
                throw Exception(response.narration)
            }

            Resource.Success(data = response)
        }
    }

    override suspend fun getLoanTransactions(): Resource<TransactionsModel> {
        val request = LoanTransactionsRequest(mobileNumber, featureFlags.bankId)

        return call {
            val response = transactionService.getLoanTransactions(request = request)

            // A null or empty transaction list is reported as an error rather than an empty
            // success.
            if (response.transactions.isNullOrEmpty()) {
                throw Exception("No loan transactions found\"")
            }

            Resource.Success(data = response)
        }
    }

    override suspend fun repayLoan(
        loan: LoanWithLimit,
        amount: Double,
    ): Resource<DepositResponse> {
        // The loan is identified by the product code of the wrapped Loan. The amount is sent as
        // its Double string.
        val request = RepayLoanRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            loanProductCode = loan.loan.code,
            amount = amount.toString()
        )

        return call {
            val response = transactionService.repayLoan(request = request)

            // Same success rule as deposit: the repayment counts only when STK push is enabled,
            // otherwise the narration becomes the error.
            if (!response.isSTKPUshEnabled) {
                throw Exception(response.narration)
            }

            Resource.Success(data = response)
        }
    }

    override suspend fun fetchBanks(): Resource<List<BanksResponseItem>> {
        // This request carries the bank id converted to Int, whereas most earlier requests pass
        // featureFlags.bankId unchanged.
        val request = GetBankRequest(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId.toInt()
        )
        return call {
            val response = transactionService.getBanks(request = request)

            // A null or empty bank list becomes an error, so a success always has at least one
            // bank.
            if (!response.isNullOrEmpty()) {
                Resource.Success(data = response)
            } else {
                throw Exception("No banks found")
            }
        }
    }

    override suspend fun sendToBank(
        amount: Double,
        bankCode: Int,
        recipientNumber: String,
        recipientName: String
    ): Resource<String> {
        // The amount is truncated to a whole number by toInt, for example 1500.75 is sent as 1500.
        // The bank code is sent as its string form.
        val request = SendToBankRequest(
            addressMobileLine = mobileNumber,
            bankCode = bankCode.toString(),
            bankId = featureFlags.bankId.toInt(),
            primaryAccountNumber = recipientNumber,
            reference = "Pesalink",
            transactionAmount = amount.toInt(),
            type = 8
        )

        return call {
            val response = transactionService.sendToBank(request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun pesalinkToPhone(
        amount: Double?,
        bankCode: Int?,
        recipientNumber: String
    ): Resource<String> {
        // Shares SendToBankRequest and the sendToBank endpoint with sendToBank but sets a
        // different type value. A null amount is passed through as null rather than converted.
        val request = SendToBankRequest(
            addressMobileLine = mobileNumber,
            bankCode = bankCode.toString(),
            bankId = featureFlags.bankId.toInt(),
            primaryAccountNumber = recipientNumber,
            reference = "Pesalink",
            transactionAmount = amount?.toInt(),
            type = 10
        )

        return call {
            val response = transactionService.sendToBank(request = request)

            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }

            Resource.Success(data = response.messages.joinToString(" "))
        }
    }

    override suspend fun getSectors(): Resource<List<SectorsResponseItem>> {
        val request = SectorsRequest(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId.toInt()
        )

        return call {
            // The sector list is returned as received, including when it is empty.
            val response = transactionService.getSectors(request = request)
            Resource.Success(data = response)
        }
    }

    override suspend fun calculateGuarantorsBasedOnAmount(amount: Int): Resource<Int> {
        val request = CalculateGuarantorsRequest(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId.toInt(),
            transactionAmount = amount
        )
        return call {
            // The count is read from the response's "Guarantors" field as an Int. A missing or
            // non-numeric field throws inside `call` and becomes an error resource.
            val response = transactionService.calculateGuarantorsAmount(request)
            Resource.Success(response.get("Guarantors").asInt)
        }
    }

    override suspend fun loanApplication(loanRequest: NyatiLoanRequest): Resource<String> {
        // Fills in the bank and mobile line, submits the loan request and returns the first response message.
        return call {
            // These assignments modify the caller's loanRequest object itself, so it keeps the
            // bank id and mobile line after the call.
            loanRequest.bankId = featureFlags.bankId
            loanRequest.addressMobileLine = mobileNumber
            val response = transactionService.nyatiLoanApplication(loanRequest)
            if (response.responseCode != ApiCodes.SUCCESS.code) {
                throw Exception(response.messages.joinToString(" "))
            }
            // An empty messages list throws here inside `call`, which turns the success case into
            // an error resource.
            Resource.Success(response.messages[0])
        }
    }

    override suspend fun fetchOffSetableAccs(): Resource<List<OffSetableAccountItem>> {
        val request = OffSetableAccountsRequest(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId
        )

        return call {
            val response = transactionService.fetchOffsetableAccs(request = request)

            // An empty list is reported as an error, so a success always contains at least one
            // account.
            if (response.isEmpty()) {
                throw Exception("No offsetable accounts found")
            }
            Resource.Success(data = response)
        }
    }

    override suspend fun fetchPendingGuarantorShipRequests(): Resource<List<GuarantorShipRequestItem>> {
        val request = GuarantorShipRequests(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId,
        )

        return call {
            val response = transactionService.fetchPendingGuarantorShipRequests(request)
            // A null or empty list becomes an error with a user-facing message, so a success
            // always holds at least one request.
            if (!response.isNullOrEmpty()) {
                Resource.Success(data = response)
            } else {
                throw Exception("You have no guarantorship requests to authorize at the moment")
            }
        }
    }

    override suspend fun authorizeGuarantorShipRequests(
        option: AuthorizeGuarantorOptions,
        guarantorRequestId: String
    ): Resource<String> {
        // The chosen option's value is sent as the new status of the request identified by
        // guarantorRequestId.
        val request = AuthorizeGuarantorRequest(
            addressMobileLine = mobileNumber,
            bankId = featureFlags.bankId,
            guaranteeRequestStatus = option.option,
            guarantorRequestId = guarantorRequestId
        )
        return call {
            // The response is not inspected: success is reported whenever this call returns
            // without throwing.
            transactionService.authorizeGuarantorShipRequests(request)
            Resource.Success("Request processed successfully")
        }
    }


    // Runs the block, turning any thrown exception into a parsed error resource.
    private suspend fun <T> call(block: suspend () -> Resource<T>): Resource<T> {
        // The exceptions thrown above with joined server messages, narration or fixed text all
        // arrive here and are passed to parseRequestException.
        return try {
            block.invoke()
        } catch (e: Exception) {
            return parseRequestException(e)
        }
    }

}
