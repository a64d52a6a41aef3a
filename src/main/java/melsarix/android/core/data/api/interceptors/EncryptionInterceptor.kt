/*
 * Wraps every request and response in an encrypted envelope. The outgoing body text is encrypted
 * with the shared key, placed in ApiDto's data field and sent as JSON. The reply is parsed as the
 * same envelope, and its decrypted data becomes the new response body. If parsing or decryption
 * fails, the caller gets a GenericApiResponse JSON instead, carrying the FAILURE code, the HTTP
 * status and the raw reply text. The original status code and headers are kept in both cases.
 */
package melsarix.android.core.data.api.interceptors

import com.google.gson.Gson

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import okio.Buffer

import melsarix.android.core.data.api.model.ApiCodes
import melsarix.android.core.data.api.model.ApiDto
import melsarix.android.core.data.api.model.GenericApiResponse
import melsarix.android.core.utils.Encryption

import timber.log.Timber

class EncryptionInterceptor(private val encryptionKey: String) : Interceptor {

    private val contentTypeHeader = "Content-Type"
    private val contentLengthHeader = "Content-Length"

    private val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

    override fun intercept(chain: Interceptor.Chain): Response {
        // Encrypt request body
        val buffer = Buffer()
        // A request without a body, such as a GET, throws here, so every call through this client
        // needs a @Body.
        val body = chain.request().body!!
        body.writeTo(buffer)
        val requestText = buffer.readUtf8()
        Timber.e("Encrypting request")
        val encrypted = Encryption.encrypt(requestText, encryptionKey).trim()
        val apiDto = ApiDto(encrypted)
        val encryptedJson = Gson().toJson(apiDto)
        val requestBody = encryptedJson.toRequestBody(mediaType);

        // Create new request with encrypted body
        val request = chain.request().newBuilder()
            .header(contentTypeHeader, "${requestBody.contentType()}")

            .header(contentLengthHeader, "${requestBody.contentLength()}")
            .method(chain.request().method, requestBody)
            .build()
        val response = chain.proceed(request);

        return processResponse(response, encryptionKey);
    }

    // Decrypts the response; on failure returns a FAILURE response carrying the raw body
    private fun processResponse(response: Response, encryptionKey: String): Response {
        // string() reads and closes the body, so the original can't be read again and a new body
        // must replace it.
        val responseText = response.body!!.string()
        try {
            val apiDto = Gson().fromJson(responseText, ApiDto::class.java)
            val decryptedText = Encryption.decrypt(apiDto.data, encryptionKey)
            Timber.e(decryptedText)
            return response.newBuilder()
                .body(decryptedText.toResponseBody(response.body!!.contentType()))
                .build()
        } catch (e: Exception) {
            // An empty body makes fromJson return null, and a 500 reply with an HTML page fails to
            // parse. Both land here, and the HTTP code stays unchanged.
            val failureResponse = GenericApiResponse(
                ApiCodes.FAILURE.code,
                "Failed",
                listOf("Failed to decrypt server response.", "${response.code}", responseText)
            )
            val json = Gson().toJson(failureResponse)
            Timber.d(json)

            return response.newBuilder()
                .body(json.toResponseBody(mediaType))
                .build()
        }
    }
}
