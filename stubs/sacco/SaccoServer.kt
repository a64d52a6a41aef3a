/*
 * STAND-IN for the SACCO's mobile banking API (https://mobile.sacco.example/api/, NetworkProvider's base URL),
 * which cannot be had here. It is NOT the SACCO's server: a small HTTP server written from the app's client code
 * (data/api/AuthenticationService.kt and TransactionService.kt, the request/response models, the repositories, the interceptors) that keeps real state
 * in memory, seeded from sacco-data.json (changes are never written back), and computes each answer from the
 * request and that state.
 *
 * Protocol: POST <base>Customer (AuthenticationService) and POST <base>BankToMobile (TransactionService).
 * Body and answer are {"data": Encryption.encrypt(json, key)}. Customer calls use the SACCO key (the data file's
 * saccoEncryptionKey, equal to FeatureFlagsImpl.saccoEncryptionKey); BankToMobile calls use the member's key,
 * mobile number + PIN, the member being named by the "Authorization: Basic base64(mobile:pin)" header
 * (that key authenticates the member; the DeviceId of BankToMobile bodies is not checked, log-in checks it).
 * The operation is chosen by TransactionType and Type (ApiCodes). Failures: calls answering GenericApiResponse
 * get HTTP 200 with ResponseCode "1"; STK-push calls (DepositResponse) get IsSTKPushEnabled=false; the rest get
 * HTTP 400 whose encrypted body is a failing GenericApiResponse. A body that cannot be decrypted (wrong PIN,
 * no Authorization) gets HTTP 401 with a plain, unencrypted GenericApiResponse.
 *
 * Run: SaccoServer(file).start(port) in tests, or main(port, dataFile) from the command line.
 */
package stubs.sacco

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import melsarix.android.core.utils.Encryption
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import kotlin.math.ceil

private const val SAVINGS = 1
private const val LOAN = 2
private const val INVESTMENT = 3

// ---- State, as read from sacco-data.json (every field has a default so Gson uses the no-arg constructor) ----

private class SaccoData(
    val saccoName: String = "",
    val bankId: String = "",
    val saccoEncryptionKey: String = "", // = com.melsarix.ammar.utils.FeatureFlagsImpl.saccoEncryptionKey
    val minimumTransaction: Double = 10.0,
    val maximumTransaction: Double = 70000.0,
    val minimumSavingsBalance: Double = 0.0,
    val guarantorCover: Double = 20000.0, // a loan needs one guarantor per this much applied for
    val loanProducts: List<Product> = emptyList(),
    val banks: JsonArray = JsonArray(), // BanksResponseItem, wire format
    val sectors: JsonArray = JsonArray(), // SectorsResponseItem, wire format
    val members: List<Member> = emptyList(),
)

private class Product(val code: String = "", val description: String = "")

private class Member(
    val mobile: String = "",
    var pin: String = "",
    val fullName: String = "",
    val salutation: String = "",
    val salutationDescription: String? = null,
    val idNumber: String = "",
    val payrollNumber: String? = null,
    val createdDate: String = "",
    var deviceId: String? = null, // the activated device; null = never activated
    var activated: Boolean = false,
    var activationCode: String? = null, // last code sent by SMS; stays valid until a device change replaces it
    val accounts: MutableList<Acct> = mutableListOf(),
    val loanLimits: Map<String, Double> = emptyMap(), // loan product code -> limit
    val channels: MutableList<JsonObject> = mutableListOf(), // Channel, wire format
    val loansGuaranteed: MutableList<String> = mutableListOf(),
    val guarantors: Map<String, List<String>> = emptyMap(), // loan account id -> my guarantors
    val guarantorshipRequests: MutableList<JsonObject> = mutableListOf(), // GuarantorShipRequestItem, wire format
    val transactions: MutableList<Txn> = mutableListOf(),
)

/** An account; for loan accounts bookBalance is the amount outstanding. */
private class Acct(
    val id: String = "",
    val number: String = "",
    val productCode: Int = 0,
    val description: String = "",
    val type: Int = SAVINGS,
    var bookBalance: Double = 0.0,
)

/** amount: + money into the member's account (deposit, loan disbursement, loan repayment), - money out. */
private class Txn(val accountId: String = "", val date: String = "", val description: String = "", val amount: Double = 0.0)

private class Refusal(message: String) : Exception(message)

private fun refuse(message: String): Nothing = throw Refusal(message)

/** How a refusal is answered: depends on the return type of the service method. */
private enum class Kind { GENERIC, STK, OTHER }

private class Op(val name: String, val kind: Kind, val run: () -> Any)

private class Reply(val status: Int, val json: String, val key: String?, val log: String)

class SaccoServer(dataFile: File = File("stubs/sacco/sacco-data.json")) {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: SaccoData = dataFile.reader().use { gson.fromJson(it, SaccoData::class.java) }
    private val members = data.members.associateBy { it.mobile }
    private val sms = mutableMapOf<String, MutableList<String>>()
    private val random = SecureRandom()
    private var nextRequestId = 2001
    private var server: HttpServer? = null

    init { // the activation codes the SACCO has already sent
        data.members.forEach { m -> m.activationCode?.let { sendCode(m, it, "Do not share this code with anyone.") } }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: error("not started")}/api/"

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/api/Customer") { handle(it, customer = true) }
        s.createContext("/api/BankToMobile") { handle(it, customer = false) }
        s.start() // default executor: one thread, so requests are handled one at a time
        server = s
        return s.address.port
    }

    fun stop() { server?.stop(0); server = null }

    fun sentSms(mobileNumber: String): List<String> = synchronized(this) { sms[mobileNumber].orEmpty().toList() }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange, customer: Boolean) {
        val reply = try {
            synchronized(this) {
                when {
                    ex.requestMethod != "POST" -> plain(405, "Only POST is supported")
                    customer -> customer(ex)
                    else -> bankToMobile(ex)
                }
            }
        } catch (e: Exception) {
            plain(500, "Server error: $e")
        }
        println("[sacco] ${ex.requestURI.path.substringAfterLast('/')} ${reply.log} -> HTTP ${reply.status}")
        val body = reply.key?.let { gson.toJson(mapOf("data" to Encryption.encrypt(reply.json, it))) } ?: reply.json
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun plain(status: Int, reason: String) = Reply(status, failure(reason), null, "refused: $reason")

    /** The decrypted request, or null if the envelope is missing or the key is wrong. */
    private fun open(ex: HttpExchange, key: String): JsonObject? = try {
        val envelope = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        JsonParser.parseString(Encryption.decrypt(envelope.get("data").asString, key)).asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun basicAuth(ex: HttpExchange): Pair<String, String>? {
        val header = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Basic ") } ?: return null
        val raw = runCatching { String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim())) }.getOrNull()
        val parts = raw?.split(":", limit = 2)?.takeIf { it.size == 2 } ?: return null
        return parts[0] to parts[1]
    }

    private fun execute(op: Op, who: String, key: String): Reply = try {
        Reply(200, gson.toJson(op.run()), key, "$who ${op.name}: ok")
    } catch (e: Refusal) {
        val reason = e.message.orEmpty()
        val log = "$who ${op.name}: refused: $reason"
        when (op.kind) {
            Kind.GENERIC -> Reply(200, failure(reason), key, log)
            Kind.STK -> Reply(200, gson.toJson(mapOf("Narration" to reason, "IsSTKPushEnabled" to false)), key, log)
            Kind.OTHER -> Reply(400, failure(reason), key, log)
        }
    }

    private fun success(vararg messages: String) =
        mapOf("ResponseCode" to "0", "ResponseCodeDesc" to "Success", "Messages" to messages.toList())

    private fun failure(reason: String): String =
        gson.toJson(mapOf("ResponseCode" to "1", "ResponseCodeDesc" to "Failed", "Messages" to listOf(reason)))

    // ---- Customer: log-in, PIN, device activation (SACCO key) ----

    private fun customer(ex: HttpExchange): Reply {
        val r = open(ex, data.saccoEncryptionKey) ?: return plain(400, "The request could not be decrypted")
        val op = when (val tt = r.str("TransactionType")) {
            "1" -> Op("login", Kind.OTHER) { login(r, basicAuth(ex)) }
            "2" -> Op("changePin", Kind.OTHER) { changePin(r, basicAuth(ex)) }
            "6" -> Op("activateAccount", Kind.OTHER) { bindDevice(r, "Hash", "Device activated") }
            "7" -> Op("reactivationVerification", Kind.OTHER) { bindDevice(r, "ActivationCode", "Device verified") }
            "8" -> Op("changeDevice", Kind.OTHER) { changeDevice(r) }
            else -> Op("unknown($tt)", Kind.OTHER) { refuse("Unknown TransactionType $tt") }
        }
        return execute(op, r.str("AddressMobileLine") ?: "-", data.saccoEncryptionKey)
    }

    private fun memberOf(r: JsonObject): Member {
        checkBank(r)
        val mobile = r.str("AddressMobileLine") ?: refuse("AddressMobileLine is missing")
        return members[mobile] ?: refuse("$mobile is not registered with ${data.saccoName}")
    }

    private fun checkAuth(m: Member, auth: Pair<String, String>?) {
        if (auth == null || auth.first != m.mobile) refuse("Missing or mismatched Authorization")
        if (auth.second != m.pin) refuse("Wrong PIN")
    }

    private fun checkDevice(m: Member, r: JsonObject) {
        if (!m.activated || m.deviceId == null || m.deviceId != r.str("DeviceId"))
            refuse("This device is not activated for ${m.mobile}. Activate it first")
    }

    private fun login(r: JsonObject, auth: Pair<String, String>?): Any {
        val m = memberOf(r)
        checkAuth(m, auth)
        if (r.str("Pin") != m.pin) refuse("Wrong PIN")
        checkDevice(m, r)
        return mapOf(
            "FullName" to m.fullName, "AddressMobileLine" to m.mobile, "PayrollNumbers" to m.payrollNumber,
            "IdentityNumber" to m.idNumber, "Salutation" to m.salutation,
            "SalutationDescription" to m.salutationDescription, "PartnerName" to data.saccoName,
            "BankId" to data.bankId.toInt(), "IsEnabled" to true, "RecordStatus" to 1,
            "RecordStatusDescription" to "Approved", "CreatedDate" to m.createdDate,
            "MaximumTransactionLimit" to money(data.maximumTransaction),
            "MinimumTransactionLimit" to money(data.minimumTransaction),
        )
    }

    private fun changePin(r: JsonObject, auth: Pair<String, String>?): Any {
        val m = memberOf(r)
        checkAuth(m, auth)
        checkDevice(m, r)
        val newPin = r.str("NewPIN").orEmpty()
        if (!newPin.matches(Regex("\\d{4}"))) refuse("The new PIN must be 4 digits")
        if (newPin == m.pin) refuse("The new PIN must differ from the current one")
        m.pin = newPin // from now on BankToMobile calls are keyed with mobile + new PIN
        return "PIN changed successfully"
    }

    /** Activation (6, code in Hash) and reactivation verification (7, code in ActivationCode). */
    private fun bindDevice(r: JsonObject, codeField: String, answer: String): Any {
        val m = memberOf(r)
        val device = r.str("DeviceId")?.takeIf { it.isNotBlank() } ?: refuse("DeviceId is missing")
        val code = m.activationCode ?: refuse("No activation code has been sent to ${m.mobile}; request a device change")
        if (r.str(codeField) != code) refuse("Wrong activation code")
        m.deviceId = device
        m.activated = true
        return answer
    }

    private fun changeDevice(r: JsonObject): Any {
        val m = memberOf(r)
        r.str("DeviceId")?.takeIf { it.isNotBlank() } ?: refuse("DeviceId is missing")
        val code = (1000 + random.nextInt(9000)).toString()
        m.activationCode = code // the old device stays bound until the new one is verified
        sendCode(m, code, "Use it to activate ${data.saccoName} on your new device.")
        return "An activation code has been sent to ${m.mobile}"
    }

    private fun sendCode(m: Member, code: String, tail: String) {
        sms.getOrPut(m.mobile) { mutableListOf() }.add("Your ${data.saccoName} activation code is: $code\n$tail")
    }

    // ---- BankToMobile: accounts and money (member key) ----

    private fun bankToMobile(ex: HttpExchange): Reply {
        val auth = basicAuth(ex)
        val m = auth?.let { members[it.first] }
        val r = m?.takeIf { auth.second == it.pin }?.let { open(ex, it.mobile + it.pin) }
            ?: return plain(401, "Wrong PIN or missing Authorization: the request could not be decrypted")
        return execute(route(r, m), m.mobile, m.mobile + m.pin)
    }

    private fun route(r: JsonObject, m: Member): Op {
        val tt = r.str("TransactionType").orEmpty()
        val type = r.str("Type")
        fun op(name: String, kind: Kind = Kind.OTHER, run: () -> Any) = Op(name, kind) {
            val line = r.str("AddressMobileLine")
            if (line != null && line != m.mobile) refuse("AddressMobileLine $line does not match the Authorization")
            checkBank(r)
            run()
        }
        return when (tt) {
            "1", "2", "3" -> op("accounts($tt)") { m.accounts.filter { it.type == tt.toInt() }.map(::accountJson) }
            "4" -> op("balance") { balance(account(m, r.str("CustomerAccountId"))) }
            "5" -> when (type) {
                "1", "2" -> op("withdrawToMpesa($type)", Kind.GENERIC) { withdraw(r, m) }
                "3" -> op("payBill", Kind.GENERIC) { payBill(r, m) }
                "4" -> op("buyGoods", Kind.GENERIC) { buyGoods(r, m) }
                "8", "10" -> op("sendToBank($type)", Kind.GENERIC) { sendToBank(r, m, toPhone = type == "10") }
                else -> op("unknown(5/$type)", Kind.GENERIC) { refuse("Unknown Type $type") }
            }
            "6" -> op("miniStatement", Kind.GENERIC) { miniStatement(m, account(m, r.str("CustomerAccountId"))) }
            "7" -> when (type) {
                "1" -> op("loanProducts") { data.loanProducts.map { mapOf("Description" to it.description, "Code" to it.code) } }
                "2" -> op("loanLimit") { loanLimit(m, product(r.str("LoanProductCode"))) }
                "3" -> if (isApplication(r)) op("loanApplication", Kind.GENERIC) { loanApplication(r, m) }
                       else op("borrowLoan", Kind.GENERIC) { borrow(r, m) }
                "4" -> op("repayLoan", Kind.STK) { repay(r, m) }
                "5" -> op("loanTransactions") { transactions(m, m.transactions.filter { txnAccount(m, it)?.type == LOAN }) }
                "7" -> op("pendingGuarantorships") { m.guarantorshipRequests }
                "8" -> op("authorizeGuarantorship") { authorize(r, m) }
                "10" -> op("guarantorsAmount") { mapOf("Guarantors" to guarantorsFor(amountOf(r, limits = false))) }
                "12" -> op("sectors") { data.sectors }
                else -> op("unknown(7/$type)") { refuse("Unknown Type $type") }
            }
            "8" -> op("buyAirtime", Kind.GENERIC) { airtime(r, m) }
            "9" -> op("deposit", Kind.STK) { deposit(r, m) }
            "10" -> when (type) {
                "1" -> op("channels") { m.channels.map { c -> c.deepCopy().apply { addProperty("CustomerFullName", m.fullName) } } }
                "2" -> op("stopChannel", Kind.GENERIC) { stopChannel(r, m) }
                else -> op("unknown(10/$type)") { refuse("Unknown Type $type") }
            }
            "11" -> when (type) {
                null -> op("offsetableAccounts") { offsetable(m) }
                "1" -> op("myGuarantors", Kind.GENERIC) { myGuarantors(r, m) }
                "2" -> op("loansGuaranteed", Kind.GENERIC) {
                    success(*m.loansGuaranteed.ifEmpty { listOf("You have not guaranteed any loans") }.toTypedArray())
                }
                else -> op("unknown(11/$type)") { refuse("Unknown Type $type") }
            }
            "12" -> op("transactions") { pagedTransactions(r, m) }
            "13" -> op("banks") { data.banks }
            else -> op("unknown($tt)") { refuse("Unknown TransactionType $tt") }
        }
    }

    // -- accounts --

    private fun available(a: Acct) = when (a.type) {
        SAVINGS -> (a.bookBalance - data.minimumSavingsBalance).coerceAtLeast(0.0)
        INVESTMENT -> 0.0 // share capital cannot be withdrawn
        else -> a.bookBalance // loans: the amount outstanding
    }

    private fun accountJson(a: Acct) = mapOf(
        "TargetProductCode" to a.productCode, "TargetProductDescription" to a.description,
        "FullAccountNumber" to a.number, "Id" to a.id,
    )

    private fun account(m: Member, id: String?) = m.accounts.find { it.id == id } ?: refuse("Unknown account $id")

    private fun balance(a: Acct) = mapOf("AvailableBalance" to money(available(a)), "BookBalance" to money(a.bookBalance))

    private fun savings(m: Member) = m.accounts.firstOrNull { it.type == SAVINGS } ?: refuse("You have no savings account")

    private fun offsetable(m: Member) = m.accounts.filter { it.type == SAVINGS }.mapIndexed { i, a ->
        mapOf(
            "BookBalance" to a.bookBalance, "ConcealListing" to false, "FullAccountNumber" to a.number, "Id" to a.id,
            "IsOffsettable" to true, "ProductCode" to a.productCode, "SequenceNumber" to i + 1,
            "TargetProductCode" to a.productCode, "TargetProductDescription" to a.description,
            "TargetProductSection" to SAVINGS, "TargetProductThrottleBankToMobileWithdrawals" to false,
        )
    }

    // -- transactions --

    private fun record(m: Member, a: Acct, amount: Double, description: String) {
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS"))
        m.transactions.add(Txn(a.id, now, description, amount))
    }

    private fun txnAccount(m: Member, t: Txn) = m.accounts.find { it.id == t.accountId }

    private fun transactions(m: Member, list: List<Txn>) = mapOf(
        "AddressMobileLine" to m.mobile, "BankId" to data.bankId.toInt(), "CustomerNames" to m.fullName,
        "Transactions" to list.sortedByDescending { it.date }
            .map { mapOf("TransactionDate" to it.date, "Description" to it.description, "Amount" to it.amount) },
    )

    private fun pagedTransactions(r: JsonObject, m: Member): Any {
        val size = r.str("PageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: 16
        val page = r.str("PageIndex")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        return transactions(m, m.transactions.sortedByDescending { it.date }.drop(page * size).take(size))
    }

    private fun miniStatement(m: Member, a: Acct): Any {
        val lines = m.transactions.filter { it.accountId == a.id }.sortedByDescending { it.date }.take(5)
            .map { "${it.date.take(10)} ${it.description} ${String.format(Locale.US, "%,.2f", it.amount)}." }
        return success("Mini statement for ${a.description} ${a.number}:", *lines.toTypedArray(),
            if (a.type == LOAN) "Outstanding: ${kes(a.bookBalance)}" else "Balance: ${kes(a.bookBalance)}")
    }

    // -- money out of the first savings account --

    private fun amountOf(r: JsonObject, limits: Boolean = true): Double {
        val amount = r.str("TransactionAmount")?.toDoubleOrNull() ?: refuse("Enter a valid amount")
        if (amount <= 0) refuse("The amount must be greater than zero")
        if (limits && (amount < data.minimumTransaction || amount > data.maximumTransaction))
            refuse("The amount must be between ${kes(data.minimumTransaction)} and ${kes(data.maximumTransaction)}")
        return amount
    }

    private fun debit(m: Member, amount: Double, description: String): Acct {
        val a = savings(m)
        if (amount > available(a)) refuse("Insufficient funds: your available balance is ${kes(available(a))}")
        a.bookBalance -= amount
        record(m, a, -amount, description)
        return a
    }

    private fun done(what: String, a: Acct) = success("$what. Available balance on ${a.number}: ${kes(available(a))}")

    private fun withdraw(r: JsonObject, m: Member): Any {
        val to = phone(r.str("PrimaryAccountNumber") ?: m.mobile)
        val amount = amountOf(r)
        return done("You have withdrawn ${kes(amount)} to M-Pesa $to", debit(m, amount, "Withdrawal to M-Pesa $to"))
    }

    private fun payBill(r: JsonObject, m: Member): Any {
        val business = r.str("PrimaryAccountNumber")?.takeIf { it.isNotBlank() } ?: refuse("Enter the pay bill number")
        val account = r.str("Reference").orEmpty()
        val amount = amountOf(r)
        val what = "Pay bill $business account $account"
        return done("You have paid ${kes(amount)} to $what", debit(m, amount, what))
    }

    private fun buyGoods(r: JsonObject, m: Member): Any {
        val till = r.str("PrimaryAccountNumber")?.takeIf { it.matches(Regex("\\d{5,7}")) } ?: refuse("Enter a valid till number")
        val amount = amountOf(r)
        return done("You have paid ${kes(amount)} to till $till", debit(m, amount, "Buy goods till $till"))
    }

    private fun airtime(r: JsonObject, m: Member): Any {
        val to = phone(r.str("PrimaryAccountNumber") ?: m.mobile)
        val amount = amountOf(r)
        return done("You have bought airtime of ${kes(amount)} for $to", debit(m, amount, "Airtime for $to"))
    }

    private fun sendToBank(r: JsonObject, m: Member, toPhone: Boolean): Any {
        val bank = data.banks.map { it.asJsonObject }.find { it.str("Code") == r.str("BankCode") }
            ?: refuse("Unknown bank code ${r.str("BankCode")}")
        val raw = r.str("PrimaryAccountNumber")?.takeIf { it.isNotBlank() } ?: refuse("Enter the recipient's account")
        val to = if (toPhone) phone(raw) else raw
        val amount = amountOf(r)
        val what = "Pesalink to ${bank.str("Name")} ${if (toPhone) "phone" else "account"} $to"
        return done("You have sent ${kes(amount)} by $what", debit(m, amount, what))
    }

    private fun stopChannel(r: JsonObject, m: Member): Any {
        val type = r.str("ChannelType")
        val channel = m.channels.find { it.str("Type") == type } ?: refuse("You have no channel of type $type")
        m.channels.remove(channel)
        return success("Your ${channel.str("TypeDescription")} ${channel.str("MaskedCardNumber")} has been stopped")
    }

    // -- STK push (deposit, loan repayment). The M-Pesa prompt is taken as accepted at once: the target account is
    //    credited (or the loan reduced) when the prompt is "sent", so balances and transactions show it right away.

    private fun stkPush(m: Member, a: Acct, amount: Double, description: String): Any {
        if (a.type == LOAN) {
            if (a.bookBalance <= 0) refuse("You have no outstanding ${a.description}")
            if (amount > a.bookBalance) refuse("The amount exceeds the outstanding ${a.description} of ${kes(a.bookBalance)}")
            a.bookBalance -= amount
        } else a.bookBalance += amount
        record(m, a, amount, description)
        return mapOf("Narration" to "An M-Pesa prompt of ${kes(amount)} has been sent to ${m.mobile} for your " +
            "${a.description} ${a.number}. Enter your M-Pesa PIN to complete.", "IsSTKPushEnabled" to true)
    }

    private fun deposit(r: JsonObject, m: Member): Any {
        val type = r.str("AccountType")?.toIntOrNull()
        val code = r.str("AccountNumber")?.toIntOrNull() // the account's TargetProductCode
        val a = m.accounts.find { it.type == type && it.productCode == code } ?: refuse("Unknown account $code")
        val amount = amountOf(r)
        return stkPush(m, a, amount, if (a.type == LOAN) "Loan repayment (M-Pesa): ${a.description}" else "Deposit (M-Pesa) to ${a.description}")
    }

    private fun repay(r: JsonObject, m: Member): Any {
        val p = product(r.str("LoanProductCode"))
        val a = loanAccount(m, p) ?: refuse("You have no outstanding ${p.description}")
        val amount = amountOf(r)
        return stkPush(m, a, amount, "Loan repayment (M-Pesa): ${p.description}")
    }

    // -- loans --

    private fun product(code: String?) = data.loanProducts.find { it.code == code } ?: refuse("Unknown loan product $code")

    private fun loanAccount(m: Member, p: Product) = m.accounts.find { it.type == LOAN && it.productCode.toString() == p.code }

    private fun loanLimit(m: Member, p: Product): Any {
        val outstanding = loanAccount(m, p)?.bookBalance ?: 0.0
        return mapOf("LoanLimit" to ((m.loanLimits[p.code] ?: 0.0) - outstanding).coerceAtLeast(0.0), "BookBalance" to outstanding)
    }

    private fun borrow(r: JsonObject, m: Member): Any {
        val p = product(r.str("LoanProductCode"))
        val amount = amountOf(r)
        val qualified = ((m.loanLimits[p.code] ?: 0.0) - (loanAccount(m, p)?.bookBalance ?: 0.0)).coerceAtLeast(0.0)
        if (amount > qualified) refuse("You qualify for up to ${kes(qualified)} on ${p.description}")
        val into = savings(m)
        val loan = loanAccount(m, p) ?: Acct("L-${m.mobile.takeLast(4)}-${p.code}", "${p.code}-${m.mobile.drop(3)}-01",
            p.code.toInt(), p.description, LOAN, 0.0).also { m.accounts.add(it) }
        loan.bookBalance += amount
        into.bookBalance += amount
        record(m, loan, amount, "Loan disbursement: ${p.description} to ${into.number}")
        return success("Your ${p.description} of ${kes(amount)} has been credited to ${into.number}. " +
            "Outstanding: ${kes(loan.bookBalance)}")
    }

    private fun guarantorsFor(amount: Double) = ceil(amount / data.guarantorCover).toInt().coerceAtLeast(1)

    /** TT 7 Type 3 is both BorrowLoanRequest and NyatiLoanRequest: the application has its own fields, a numeric amount. */
    private fun isApplication(r: JsonObject) = listOf("Guarantors", "LoanSectorId", "OffsetCustomerAccounts").any { r.has(it) } ||
        r.get("TransactionAmount")?.let { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } == true

    private fun loanApplication(r: JsonObject, m: Member): Any {
        val p = product(r.str("LoanProductCode"))
        val amount = amountOf(r, limits = false)
        val sector = data.sectors.map { it.asJsonObject }.find { it.str("Id") == r.str("LoanSectorId") }
            ?: refuse("Choose a valid loan sector")
        val guarantors = r.list("Guarantors").map { phone(it.str("AddressMobileLine").orEmpty()) }.distinct()
        if (m.mobile in guarantors) refuse("You cannot guarantee your own loan")
        val needed = guarantorsFor(amount)
        if (guarantors.size < needed) refuse("A loan of ${kes(amount)} needs $needed guarantor(s); you named ${guarantors.size}")
        r.list("OffsetCustomerAccounts").map { it.str("Id") }.forEach { id ->
            if (m.accounts.none { it.id == id && it.type == SAVINGS }) refuse("Account $id cannot be offset")
        }
        guarantors.mapNotNull { members[it] }.forEach { g -> // members among the guarantors are asked to approve
            g.guarantorshipRequests.add(JsonObject().apply {
                addProperty("Id", "GR-${nextRequestId++}"); addProperty("AmountApplied", amount)
                addProperty("CustomerFullName", m.fullName); addProperty("LoanProductDescription", p.description)
                addProperty("LoanPurposeDescription", sector.str("Description"))
            })
        }
        return success("Your ${p.description} application of ${kes(amount)} has been received and sent to " +
            "${guarantors.size} guarantor(s) for approval")
    }

    private fun authorize(r: JsonObject, m: Member): Any {
        val id = r.str("GuarantorRequestId")
        val request = m.guarantorshipRequests.find { it.str("Id") == id } ?: refuse("No pending guarantorship request $id")
        val accept = when (r.str("GuaranteeRequestStatus")) { "1" -> true; "2" -> false; else -> refuse("GuaranteeRequestStatus must be 1 or 2") }
        m.guarantorshipRequests.remove(request)
        val loan = "${request.str("CustomerFullName")} - ${request.str("LoanProductDescription")} " +
            kes(request.str("AmountApplied")?.toDoubleOrNull() ?: 0.0)
        if (accept) m.loansGuaranteed.add(loan)
        return success("You have ${if (accept) "accepted" else "declined"} to guarantee $loan")
    }

    private fun myGuarantors(r: JsonObject, m: Member): Any {
        val a = account(m, r.str("CustomerAccountId"))
        if (a.type != LOAN) refuse("${a.description} ${a.number} is not a loan account")
        return success(*m.guarantors[a.id].orEmpty().ifEmpty { listOf("${a.description} has no guarantors") }.toTypedArray())
    }

    // -- helpers --

    private fun checkBank(r: JsonObject) {
        r.str("BankId")?.let { if (it != data.bankId) refuse("BankId $it is not ${data.saccoName}'s (${data.bankId})") }
    }

    /** A Kenyan mobile number as 2547XXXXXXXX / 2541XXXXXXXX (07.., +254.. are accepted). */
    private fun phone(raw: String): String {
        val digits = raw.trim().removePrefix("+").replace(" ", "")
        val n = if (digits.length == 10 && digits.startsWith("0")) "254" + digits.drop(1) else digits
        return n.takeIf { it.matches(Regex("254[17]\\d{8}")) } ?: refuse("$raw is not a valid mobile number")
    }

    private fun money(x: Double) = String.format(Locale.US, "%.2f", x)

    private fun kes(x: Double) = String.format(Locale.US, "KES %,.2f", x)
}

/** A field as a string whatever its JSON type (numbers too), or null when absent or null. */
private fun JsonObject.str(key: String): String? =
    get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

private fun JsonObject.list(key: String): List<JsonObject> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e -> e.takeIf { it.isJsonObject }?.asJsonObject }.orEmpty()

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val server = SaccoServer(args.getOrNull(1)?.let(::File) ?: File("stubs/sacco/sacco-data.json"))
    server.start(port)
    println("SACCO server stand-in listening at ${server.baseUrl}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join() // keep running until killed
}
