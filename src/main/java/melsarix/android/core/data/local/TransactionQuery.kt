/*
 * Mutable holder for the account picked for a transaction lookup, with balances kept as strings.
 */
package melsarix.android.core.data.local

data class TransactionQuery(
    var accountNumber: String?,
    var accountName: String?,
    var accountType: String?,
    var bookedBalance: String?,
    var actualBalance: String?
)
