/*
 * Implements the account operations the same way each time: build a request from the caller's
 * arguments plus the bank id from FeatureFlags, send it through AuthenticationService, and wrap
 * the returned message in Resource.Success. Each service call runs inside the private call helper,
 * which turns a thrown Exception into whatever parseRequestException returns, so callers get a
 * Resource instead of an exception. Only changePin reads the device id from storage and sends
 * Basic credentials.
 */
package melsarix.android.core.data.repository

import android.util.Base64

import melsarix.android.core.data.api.AuthenticationService
import melsarix.android.core.data.api.model.AccountActivationRequest
import melsarix.android.core.data.api.model.ChangeDeviceRequest
import melsarix.android.core.data.api.model.ChangePinRequest
import melsarix.android.core.data.api.model.ReactivationVerificationRequest
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.FeatureFlags
import melsarix.android.core.utils.parseRequestException

class AccountRepositoryImpl(
    private val authenticationService: AuthenticationService,
    private val storage: ObjectStorage,
    private val featureFlags: FeatureFlags
) : AccountRepository {
    override suspend fun changePin(mobileNumber: String, currentPin: String, newPin: String): Resource<String> {
        // HTTP Basic credential from mobile number and the current PIN, so the old PIN
        // authenticates while the body carries the new one; NO_WRAP keeps the Base64 text on one
        // header line.
        val authHeader = "Basic " + Base64.encodeToString("$mobileNumber:$currentPin".toByteArray(), Base64.NO_WRAP)
        // storage.deviceId!! throws when no device id is stored, and because this runs before
        // call, that exception reaches the caller instead of becoming a Resource.
        val request = ChangePinRequest(
            mobileNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = storage.deviceId!!,
            newPin = newPin
        )
        return call {
            val message = authenticationService.changePin(authHeader = authHeader, request = request)
            Resource.Success(data = message)
        }
    }

    override suspend fun activateAccount(
        mobileNumber: String,
        deviceId: String,
        hash: String
    ): Resource<String> {
        // The mobile number goes into the accountNumber field, and the device id comes from the
        // caller rather than from storage; the reactivation and device-change requests below
        // follow the same pattern.
        val request = AccountActivationRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = deviceId,
            hash = hash
        )
        return call {
            val message = authenticationService.activateAccount(request)
            Resource.Success(data = message)
        }
    }

    override suspend fun verifyReactivation(
        mobileNumber: String,
        deviceId: String,
        activationCode: String
    ): Resource<String> {
        val request = ReactivationVerificationRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = deviceId,
            activationCode = activationCode
        )
        return call {
            val message = authenticationService.reactivationVerification(request)
            Resource.Success(data = message)
        }
    }

    override suspend fun changeDevice(
        mobileNumber: String,
        deviceId: String
    ): Resource<String> {
        val request = ChangeDeviceRequest(
            accountNumber = mobileNumber,
            bankId = featureFlags.bankId,
            deviceId = deviceId
        )
        return call {
            val message = authenticationService.changeDevice(request)
            Resource.Success(data = message)
        }
    }

    /**
     * Catches Exception only, so other Throwable types still propagate; the block is suspend so it
     * can call the suspending service methods.
     */
    private suspend fun <T: Any> call(block: suspend () -> Resource<T>): Resource<T> {
        return try {
            block()
        } catch (e: Exception) {
            parseRequestException(e)
        }
    }
}
