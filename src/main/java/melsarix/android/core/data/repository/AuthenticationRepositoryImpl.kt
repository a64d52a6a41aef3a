/*
 * Logs a user in by sending a LoginRequest with HTTP Basic credentials built from the mobile
 * number and PIN. On success it stores the returned User and a key made from those same values in
 * ObjectStorage. Service failures become a Resource through parseRequestException.
 */
package melsarix.android.core.data.repository

import android.util.Base64

import melsarix.android.core.data.api.AuthenticationService
import melsarix.android.core.data.api.model.LoginRequest
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.User
import melsarix.android.core.utils.FeatureFlags
import melsarix.android.core.utils.parseRequestException

class AuthenticationRepositoryImpl constructor(
    private val authenticationService: AuthenticationService,
    private val objectStorage: ObjectStorage,
    private val featureFlags: FeatureFlags
) : AuthenticationRepository {
    override suspend fun login(mobileNumber: String, pin: Int): Resource<User> {
        // Arguments are positional, so their order must match LoginRequest's constructor;
        // deviceId!! throws outside call if none is stored.
        val request = LoginRequest(
            mobileNumber,objectStorage.deviceId!!,pin.toString(),  featureFlags.bankId
        )
        // Because pin is an Int, a PIN entered as 0123 is formatted here and in the request as
        // 123.
        val raw = "$mobileNumber:$pin"
        val authHeader = Base64.encodeToString(raw.toByteArray(), Base64.NO_WRAP)
       return call {
            val loggedUser = authenticationService.login("Basic $authHeader", request)
            // Both storage writes happen only after the service returns, so a thrown exception
            // leaves stored user and key untouched.
            objectStorage.user = loggedUser
            objectStorage.userEncryptionKey = mobileNumber + pin
            return@call Resource.Success(loggedUser)
        }
    }

    private suspend fun <T: Any> call(block: suspend () -> Resource<T>): Resource<T> {
        return try {
            block()
        } catch (e: Exception) {
            parseRequestException(e)
        }
    }
}
