/*
 * Names the two guarantor queries the type-selection page can trigger.
 */
package com.melsarix.ammar.ui.guarantors

enum class GuarantorshipType {
    GUARANTEED,MY_GUARANTORS
}
