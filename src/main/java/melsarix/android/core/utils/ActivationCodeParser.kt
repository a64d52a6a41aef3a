/*
 * Returns the trimmed text between "code is: " and the next newline; throws when the prefix is
 * absent.
 */
package melsarix.android.core.utils

object ActivationCodeParser {

    fun parse(message: String): String {
        val withoutPrefix = message.split("code is: ")[1]
        val code = withoutPrefix.split("\n")[0]
        return code.trim()
    }
}
