/*
 * Plain exception subclass with no message or cause; only its type carries meaning.
 */
package melsarix.android.core.data.api

class NoConnectivityException : Exception()
