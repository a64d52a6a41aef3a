/*
 * Title-cases each space-separated word by lowercasing it, then capitalizing it.
 */
package melsarix.android.core.utils

fun String.capitalizeWords(): String = split(" ").joinToString(" ") {
  it.toLowerCase().capitalize()
}
