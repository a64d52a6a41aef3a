/*
 * Calls TransactionRepository and AccountRepository directly, without any screen, and checks how
 * their results come back. Server answers arrive as Resource.Success data or as Resource.Failure
 * messages. A missing server gives the connection error's own message, and parseRequestException
 * falls back to a plain sentence.
 */
package com.melsarix.ammar

import kotlinx.coroutines.runBlocking
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.AccountType
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.AccountRepository
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.utils.parseRequestException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

class RepositoryTest : SaccoTest() {

    @Test
    fun memberCallsGetTheStandInsAnswersAndItsReasons() = runBlocking {
        signIn()
        val repository = GlobalContext.get().koin.get<TransactionRepository>()
        val savings = repository.getAccounts(AccountType.SAVINGS)
        // The member has exactly two savings accounts, in this order.
        assertEquals(listOf("A-1001", "A-1002"), (savings as Resource.Success).data.map { it.id })
        // A refusal as HTTP 400 with the encrypted GenericApiResponse: its messages
        assertEquals(Resource.Failure<Any>("Unknown account A-9999"),
            repository.getAccountBalance(Account(101, "Ordinary Savings", null, "A-9999")))
        // A refusal as HTTP 200 with ResponseCode 1
        assertEquals(Resource.Failure<Any>("The amount must be between KES 10.00 and KES 70,000.00"),
            repository.withdrawToMpesa(5.0, JANE))
    }

    @Test
    fun noServerGivesTheExceptionsMessageOrAPlainSentence() = runBlocking {
        // With the server stopped before the call, the request cannot connect, and the Failure
        // carries the exception's message.
        server.stop()
        val result = GlobalContext.get().koin.get<AccountRepository>().activateAccount(JANE, DEVICE, JANE_CODE)
        assertTrue("$result", result is Resource.Failure && result.message.startsWith("Failed to connect"))
        // An exception with no message gets the generic retry sentence.
        assertEquals(Resource.Failure<Any>("Something went wrong. Please try again."),
            parseRequestException<Any>(IllegalStateException()))
    }
}
