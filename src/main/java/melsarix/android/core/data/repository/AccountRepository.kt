/*
 * Declares four suspending account operations: changing a PIN, activating an account, verifying a
 * reactivation code and changing the device. Each takes the mobile number first and yields a
 * Resource wrapping a String.
 */
package melsarix.android.core.data.repository

import melsarix.android.core.data.model.Resource

interface AccountRepository {
    suspend fun changePin(
        mobileNumber: String,
        currentPin: String,
        newPin: String
    ): Resource<String>

    suspend fun activateAccount(
        mobileNumber: String,
        deviceId: String,
        hash: String
    ): Resource<String>

    suspend fun verifyReactivation(
        mobileNumber: String,
        deviceId: String,
        activationCode: String,
    ): Resource<String>

    suspend fun changeDevice(
        mobileNumber: String,
        deviceId: String,
    ): Resource<String>
}
