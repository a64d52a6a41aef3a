/*
 * Reacts to the lifecycle events it is registered for. On stop it sets a flag and saves the
 * current timestamp to ObjectStorage as appCloseTime. On start it reads the current time and that
 * saved close time.
 */
package melsarix.android.core.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.koin.core.KoinComponent
import org.koin.core.inject
import melsarix.android.core.data.local.ObjectStorage
import timber.log.Timber

class AppLifecycleObserver(private val context: Context) : LifecycleObserver, KoinComponent{

    private var wasBackgrounded: Boolean = false
    /**
     * Resolved by Koin on first access, so the Koin setup must run before any lifecycle callback.
     */
    private val objectStorage: ObjectStorage by inject()
    private val timeout: Int = 60

    /**
     * Runs on each ON_START event, including the first start before any ON_STOP has saved a close
     * time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Timber.i("App in foreground")
        val now = DateTime.now.timestamp
        val backgroundTime = objectStorage.appCloseTime
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Timber.i("App in background")
        wasBackgrounded = true
        objectStorage.appCloseTime = DateTime.now.timestamp
    }
}
