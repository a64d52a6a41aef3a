package melsarix.android.core.data.model

/**
 * State of a request: loading, its data, or a failure with a message for the member
 */
sealed class Resource<out T> {
    /**
     * Loading carries no data, so it is a plain class rather than a data class.
     */
    class Loading<out T> : Resource<T>()
    data class Success<out T>(val data: T) : Resource<T>()
    data class Failure<out T>(val message: String) : Resource<T>()
}
