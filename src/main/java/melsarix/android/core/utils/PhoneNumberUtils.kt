/*
 * Normalizes phone numbers to a digits-only form that starts with 254, then formats them for
 * display as a plus sign and four groups of three digits.
 */
package melsarix.android.core.utils

object PhoneNumberUtils {
  fun sanitize(number: String): String {
    var cleaned = number.replace(Regex("[\\s()-]"), "")

    // Leading '0' becomes '254', a leading '+' is dropped and numbers starting with '7' get '254' prepended
    cleaned = when {
      cleaned.startsWith("0") -> cleaned.replaceFirst(Regex("^0"), "254")
      cleaned.startsWith("+") -> cleaned.replaceFirst(Regex("^\\+"), "")
      cleaned.startsWith("7") -> "254$cleaned"
      else -> cleaned
    }

    return cleaned

  }

  fun beautify(number: String): String {
    val sanitized = sanitize(number)
    // For example, "0712 345 678" sanitizes to "254712345678" and comes out as "+254 712 345 678";
    // a sanitized result shorter than 12 characters makes subSequence throw.
    return "+" + sanitized.subSequence(0, 3) +
            " " + sanitized.subSequence(3, 6) +
            " " + sanitized.subSequence(6, 9) +
            " " + sanitized.subSequence(9, 12)
  }
}
