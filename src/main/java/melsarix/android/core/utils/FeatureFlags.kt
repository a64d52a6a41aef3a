package melsarix.android.core.utils

import android.content.Context
import android.content.Intent

/**
 * What tells one SACCO's build of the app from another's
 */
abstract class FeatureFlags(
    val saccoName: String,
    val bankId: String,
    val saccoEncryptionKey: String
) {
    /**
     * Tells each build where to start its main screen.
     */
    abstract fun mainActivityIntent(context: Context): Intent
}
