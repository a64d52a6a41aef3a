package melsarix.android.core.utils

import com.google.gson.Gson
import melsarix.android.core.data.api.model.GenericApiResponse
import melsarix.android.core.data.model.Resource
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * Turns a failed request into a failure a member can read: the API's messages for an HTTP error, else the
 * exception's own message. A cancelled coroutine's CancellationException is rethrown, so the cancellation goes on
 */
fun <T> parseRequestException(e: Exception): Resource<T> {
    if (e is CancellationException) throw e
    val message = if (e is HttpException) {
        try {
            // With no error body, fromJson gets null and returns null, and the access to messages
            // then fails. That failure, like a body that isn't the expected JSON, lands in the
            // catch and falls back to the HTTP status message.
            Gson().fromJson(e.response()?.errorBody()?.string(), GenericApiResponse::class.java)
                .messages.joinToString(" ")
        } catch (_: Exception) {
            e.message()
        }
    } else {
        e.message
    }
    // A null or blank message is replaced by the generic text, so a failure never reaches the
    // screen empty.
    return Resource.Failure(if (message.isNullOrBlank()) "Something went wrong. Please try again." else message)
}
