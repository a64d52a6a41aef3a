/*
 * Builds a Retrofit instance that converts bodies with Gson over an OkHttp client limited to
 * HTTP/1.1. Reads and writes time out after 30 seconds. Network interceptors run in the order
 * added: Basic auth first, and only when both username and password are given, then encryption of
 * every body with encryptionKey. The base URL comes from the sacco.api.url system property or a
 * fixed fallback.
 */
package melsarix.android.core.data.api

import android.content.Context

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor

import melsarix.android.core.data.api.interceptors.BasicAuthInterceptor
import melsarix.android.core.data.api.interceptors.EncryptionInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkProvider(
    private val encryptionKey: String,
    private val username: String? = null,
    private val password: String? = null,
    private val context: Context? = null
) {
    /**
     * Applies to reads and writes only; the connect timeout is left at OkHttp's default.
     */
    private val timeoutSeconds = 30L
    // The setting sacco.api.url points the app at another server
    private val apiUrl = System.getProperty("sacco.api.url") ?: "https://mobile.sacco.example/api/"


    fun provideRetrofit(): Retrofit {
        // Each call builds a new client, so separate Retrofit instances share no connection pool.
        val okHttpClient = provideOkHttpClient()
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClient)
            .baseUrl(apiUrl)
            .build()
    }

    private fun provideOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .protocols(listOf(Protocol.HTTP_1_1)) // Force HTTP/1.1
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)

        // Add basic auth interceptor if credentials are provided
        if (username != null && password != null) {
            // This runs before EncryptionInterceptor, which builds on the incoming request, so the
            // Authorization header survives the body being replaced.
            builder.addNetworkInterceptor(BasicAuthInterceptor(username, password))
        }

        // Add encryption interceptor
        builder.addNetworkInterceptor(EncryptionInterceptor(encryptionKey))

        // Logging interceptor is built but not attached to the client
        HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY)

        return builder.build()
    }
}
