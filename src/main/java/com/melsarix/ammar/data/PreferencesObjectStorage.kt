package com.melsarix.ammar.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.local.TransactionQuery
import melsarix.android.core.data.model.User
import melsarix.android.core.utils.PreferenceUtils

/**
 * Stores objects using shared preferences
 */
class PreferencesObjectStorage(context: Context) : ObjectStorage {
    private val firstLaunchKey = "first_launch"
    private val isDeviceActivatedKey = "device_activated"
    private val deviceIdKey = "device_id"
    private val appCloseTimeKey = "app_close_time"
    private val userKey = "user"
    private val latestTransactionKey = "latest_transaction"
    private val encryptionKeyKey = "encryption"
    private val userProfileImageKey = "user_profile"

    /**
     * Opened on first property access rather than in the constructor, so the captured context is
     * used only then; every property reads and writes through this one instance.
     */
    private val prefUtils by lazy {
        createPrefUtils(context)
    }

    private val gson = Gson()

    /**
     * A null set is stored as "", so the getter returns "" and never null once written or absent.
     */
    override var userProfileImage: String?
        get() = prefUtils.get(userProfileImageKey, "")
        set(value) = prefUtils.set(userProfileImageKey, value ?: "")

    override var isFirstLaunch: Boolean
        get() = prefUtils.get(firstLaunchKey, true)
        set(value) = prefUtils.set(firstLaunchKey, value)

    override var deviceId: String?
        get() = prefUtils.get(deviceIdKey, "")
        set(value) = prefUtils.set(deviceIdKey, value ?: "")

    override var isDeviceActivated: Boolean
        get() = prefUtils.get(isDeviceActivatedKey, false)
        set(value) = prefUtils.set(isDeviceActivatedKey, value)

    /**
     * When never written, reads Int.MAX_VALUE widened to Long (2147483647), not Long.MAX_VALUE.
     */
    override var appCloseTime: Long
        get() = prefUtils.get(appCloseTimeKey, Int.MAX_VALUE.toLong())
        set(value) = prefUtils.set(appCloseTimeKey, value)

    /**
     * Reads "[ERROR]" only when the key is absent; setting null stores "", which then reads back
     * as "".
     */
    override var userEncryptionKey: String?
        get() = prefUtils.get(encryptionKeyKey, "[ERROR]")
        set(value) = prefUtils.set(encryptionKeyKey, value ?: "")

    // The encryption key holds the mobile number (first 12 chars) followed by the PIN
    override val sessionPin: String
        get() = prefUtils.get(encryptionKeyKey, "").subSequence(12, 16).toString()

    /**
     * Needs a stored key of at least 12 characters; a shorter value, such as the empty default,
     * makes subSequence throw.
     */
    override val sessionMobileNumber: String
        get() = prefUtils.get(encryptionKeyKey, "").subSequence(0, 12).toString()

    override var transactionQuery: TransactionQuery?
        get() {
            try {
                // An empty stored string makes Gson return null, so a cleared or never-set query
                // reads as null; malformed JSON is caught below.
                return gson.fromJson(prefUtils.get(latestTransactionKey, ""), TransactionQuery::class.java)
            } catch (_: JsonParseException) {
                return null
            }
        }
        set(value) {
            if (value == null)
                // Clearing writes "" instead of removing the key, which the getter turns back into
                // null.
                prefUtils.set(latestTransactionKey, "")
            else
                prefUtils.set(latestTransactionKey, gson.toJson(value))
        }

    override var user: User?
        get() {
            try {
                // Uses the same empty-string-to-null and parse-failure handling as
                // transactionQuery.
                return gson.fromJson(prefUtils.get(userKey, ""), User::class.java)
            } catch (_: JsonParseException) {
                return null
            }
        }
        set(value) {
            if (value == null)
                prefUtils.set(userKey, "")
            else
                prefUtils.set(userKey, gson.toJson(value))
        }

    private fun createPrefUtils(context: Context): PreferenceUtils {
        // Every key in this class lives in this single private preferences file.
        return PreferenceUtils(context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE))
    }
}
