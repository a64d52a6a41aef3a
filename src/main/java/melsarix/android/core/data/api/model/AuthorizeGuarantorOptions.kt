/*
 * Guarantor decision options, each carrying its integer code: ACCEPT 1, DENY 2.
 */
package melsarix.android.core.data.api.model

enum class AuthorizeGuarantorOptions(val option:Int) {
    ACCEPT(1),
    DENY(2),
}
