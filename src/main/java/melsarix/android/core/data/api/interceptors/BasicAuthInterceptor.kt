/*
 * Sets an HTTP Basic Authorization header, built from the fixed username and password, on every
 * request that passes through. It replaces any Authorization header already present.
 */
package melsarix.android.core.data.api.interceptors

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

class BasicAuthInterceptor(
    private val username: String,
    private val password: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        Timber.e("Creating Authorization header with $username")
        val request = chain.request()
        // Encodes username:password in Base64 as "Basic …".
        val basicAuth = Credentials.basic(username, password)
        return chain.proceed(
            request.newBuilder()
                .header("Authorization", basicAuth)
                .build()
        )
    }
}
