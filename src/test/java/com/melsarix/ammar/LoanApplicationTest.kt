/*
 * Exercises NyatiloanVM against the repository Koin provides for whichever member is signed in.
 * Each VM call returns LiveData: result() polls for a value, data() unwraps a Success or fails
 * with the whole result, and failure() casts to Failure for its message. After switching members a
 * test builds a second VM, so its calls go out as that member. application builds a request with
 * two guarantors and one offset account, leaving only the amount to vary.
 */
package com.melsarix.ammar

import androidx.lifecycle.LiveData
import melsarix.android.core.data.api.model.AuthorizeGuarantorOptions.ACCEPT
import melsarix.android.core.data.api.model.AuthorizeGuarantorOptions.DENY
import melsarix.android.core.data.api.model.NyatiGuarantor
import melsarix.android.core.data.api.model.NyatiLoanRequest
import melsarix.android.core.data.api.model.OffsetCustomerAccount
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.NyatiloanVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** NyatiloanVM (no screen of the app uses it yet) over the signed-in member's TransactionRepository */
class LoanApplicationTest : MemberJobsTest() {

    private fun vm() = NyatiloanVM(GlobalContext.get().koin.get())

    private fun <T> LiveData<Resource<T>>.result(): Resource<T> {
        // Blocks the test until the VM posts any value, then returns it.
        waitUntil("answer") { value != null }
        return value!!
    }

    /**
     * Throws an AssertionError that carries the result's text, so the test report shows any
     * non-success.
     */
    private fun <T> LiveData<Resource<T>>.data(): T = (result() as? Resource.Success)?.data ?: throw AssertionError("${result()}")

    /**
     * The cast throws if the result is not a Failure, which also fails the test.
     */
    private fun <T> LiveData<Resource<T>>.failure(): String = (result() as Resource.Failure).message

    /**
     * Two named guarantors: 40,000 needs 2 and passes, while 50,000 needs 3 and is refused.
     */
    private fun application(amount: Int) = NyatiLoanRequest(
        guarantors = listOf(NyatiGuarantor(JOHN), NyatiGuarantor("0733112233")),
        loanProductCode = "301", loanSectorId = "SEC-201",
        offsetCustomerAccounts = listOf(OffsetCustomerAccount("A-1002")), transactionAmount = amount
    )

    @Test
    fun sectorsGuarantorsOffsetableAccountsAndApplication() {
        signIn()
        val vm = vm()
        assertEquals(listOf("Agriculture", "Trade", "Education"), vm.fetchSectors().data().map { it.description })
        // 40000 needs 2 guarantors, the number that application() names.
        assertEquals(2, vm.calculateGuarantors(40000).data())
        assertEquals(listOf("A-1001", "A-1002"), vm.fetchOffSetableAccounts().data().map { it.id })
        assertEquals(
            "Your Development Loan application of KES 40,000.00 has been received and sent to 2 guarantor(s) for approval",
            vm.loanApplication(application(40000)).data()
        )
        assertEquals("A loan of KES 50,000.00 needs 3 guarantor(s); you named 2",
            vm.loanApplication(application(50000)).failure())
    }

    @Test
    fun pendingGuarantorshipRequestsAcceptedOrDenied() {
        signIn()
        val jane = vm()
        assertEquals(listOf("GR-1001"), jane.fetchPendingGuarantorShipRequest().data().map { it.id })
        assertEquals("Request processed successfully", jane.authorizeGuarantorShipRequest("GR-1001", ACCEPT).data())
        // Accepting adds the loan as the last line of the loans guaranteed.
        assertTrue(repo { getLoansGuaranteed() }.endsWith("John Otieno Kamau - Development Loan KES 40,000.00"))
        assertEquals("You have no guarantorship requests to authorize at the moment",
            jane.fetchPendingGuarantorShipRequest().failure())
        // A request that has already been processed cannot be processed again.
        assertEquals("No pending guarantorship request GR-1001", jane.authorizeGuarantorShipRequest("GR-1001", DENY).failure())

        jane.loanApplication(application(30000)).data() // asks John to guarantee it
        signInJohn()
        val john = vm()
        // single() requires that the application created exactly one pending request for the
        // second member.
        val request = john.fetchPendingGuarantorShipRequest().data().single()
        assertEquals("Jane Wanjiku Mwangi" to 30000.0, request.customerFullName to request.amountApplied)
        // Denying leaves this member guaranteeing no loans and empties their pending list.
        john.authorizeGuarantorShipRequest(request.id!!, DENY).data()
        assertEquals("You have not guaranteed any loans", repo { getLoansGuaranteed() })
        assertEquals("You have no guarantorship requests to authorize at the moment",
            john.fetchPendingGuarantorShipRequest().failure())
    }
}
