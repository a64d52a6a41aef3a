/*
 * Retrofit declarations for customer authentication calls, all suspend POSTs to the one relative
 * path Customer, so only the request body type differs between them.
 */
package melsarix.android.core.data.api

import melsarix.android.core.data.api.model.AccountActivationRequest
import melsarix.android.core.data.api.model.ChangeDeviceRequest
import melsarix.android.core.data.api.model.ChangePinRequest
import melsarix.android.core.data.api.model.LoginRequest
import melsarix.android.core.data.api.model.ReactivationVerificationRequest
import melsarix.android.core.data.model.User

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface AuthenticationService {
    /**
     * login and changePin take a caller-built Authorization value and ask the server to close the
     * connection after replying. A client that also runs BasicAuthInterceptor will replace that
     * header.
     */
    @POST("Customer")
    @Headers("Connection:close")
    suspend fun login(@Header("Authorization") authHeader: String, @Body request: LoginRequest): User

    @POST("Customer")
    @Headers("Connection:close")
    suspend fun changePin(@Header("Authorization") authHeader: String, @Body request: ChangePinRequest): String

    @POST("Customer")
    suspend fun activateAccount(@Body request: AccountActivationRequest): String

    @POST("Customer")
    suspend fun reactivationVerification(@Body request: ReactivationVerificationRequest): String

    @POST("Customer")
    suspend fun changeDevice(@Body request: ChangeDeviceRequest): String
}
