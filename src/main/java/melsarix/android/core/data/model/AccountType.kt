/*
 * Fixed set of three account categories: savings, loans and investments.
 */
package melsarix.android.core.data.model

enum class AccountType {
    SAVINGS,
    LOANS,
    INVESTMENTS
}
