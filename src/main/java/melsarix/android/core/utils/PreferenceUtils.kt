/*
 * Wraps SharedPreferences in typed set and get calls. set picks one editor write from the value's
 * runtime type and applies it, while get picks the matching getter from the reified type
 * parameter.
 */
package melsarix.android.core.utils

import android.content.SharedPreferences

/**
 * Encapsulation of shared preferences. Saves some boiler plate code here and there
 */
class PreferenceUtils(val preferences: SharedPreferences) {
  fun <T : Any> set(key: String, value: T) {
    when (value) {
      is String -> edit { putString(key, value) }
      is Int -> edit { putInt(key, value) }
      is Boolean -> edit { putBoolean(key, value) }
      is Float -> edit { putFloat(key, value) }
      is Long -> edit { putLong(key, value) }
      else -> throw UnsupportedOperationException("Saving of ${value::class.java.name} not yet implemented")
    }
  }

  inline fun <reified T : Any> get(key: String, defaultValue: T? = null): T {
    // Without a default, a missing key gives "", -1, false, -1f or -1L; any type other than these
    // five throws UnsupportedOperationException.
    val res: Any? = when (T::class) {
      String::class -> preferences.getString(key, defaultValue as? String ?: "")
      Int::class -> preferences.getInt(key, defaultValue as? Int ?: -1)
      Boolean::class -> preferences.getBoolean(key, defaultValue as? Boolean ?: false)
      Float::class -> preferences.getFloat(key, defaultValue as? Float ?: -1f)
      Long::class -> preferences.getLong(key, defaultValue as? Long ?: -1)
      else -> throw UnsupportedOperationException("Retrieving of ${T::class.java.name} not yet implemented")
    }
    return res as T
  }

  /**
   * Each set call opens its own editor and applies it, so every call is a separate write.
   */
  private inline fun edit(block: SharedPreferences.Editor.() -> Unit) {
    with(preferences.edit()) {
      block()
      apply()
    }
  }
}
