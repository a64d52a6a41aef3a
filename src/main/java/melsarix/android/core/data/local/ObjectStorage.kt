/*
 * Contract for app-wide values kept across screens: the signed-in user, the chosen account query,
 * device activation, launch markers and session credentials.
 */
package melsarix.android.core.data.local

import melsarix.android.core.data.model.User

/**
 * App's level storage
 */
interface ObjectStorage {
    var user: User?
    var transactionQuery: TransactionQuery?
    var isFirstLaunch: Boolean
    var appCloseTime: Long
    var deviceId: String?
    var isDeviceActivated: Boolean
    var userEncryptionKey: String?
    var userProfileImage: String?
    val sessionMobileNumber: String?
    val sessionPin: String?
}
