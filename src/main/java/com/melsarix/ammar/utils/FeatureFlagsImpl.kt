/*
 * Provides the app's FeatureFlags singleton with fixed constructor values, and points
 * main-activity intents at the v2 MainActivity.
 */
package com.melsarix.ammar.utils

import android.content.Context
import android.content.Intent
import com.melsarix.ammar.ui.v2.MainActivity
import melsarix.android.core.utils.FeatureFlags

object FeatureFlagsImpl : FeatureFlags("Example Cooperative", "23", "YOUR_PIN_HERE") {
    override fun mainActivityIntent(context: Context): Intent {
        return Intent(context, MainActivity::class.java)
    }
}
