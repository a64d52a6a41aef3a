/*
 * Starts the dependency graph when the process is created, giving Koin the application context and
 * six modules, then attaches an observer to the process-wide lifecycle.
 */
package com.melsarix.ammar

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.melsarix.ammar.di.featureFlagsModule
import com.melsarix.ammar.di.objectStorageModule
import com.melsarix.ammar.di.viewModelModule
import com.melsarix.ammar.utils.AppLifecycleObserver
import melsarix.android.core.di.dbModule
import melsarix.android.core.di.repositoryModule
import melsarix.android.core.di.servicesModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Started in onCreate so that every definition is registered before any activity or
        // service asks Koin for a dependency.
        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    objectStorageModule,
                    featureFlagsModule,
                    viewModelModule,
                    servicesModule,
                    repositoryModule,
                    dbModule
                )
            )
        }
        // Attached after Koin starts; ProcessLifecycleOwner reports start and stop for the whole
        // app rather than for one activity, and delivers stop with a short delay after the last
        // activity stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }
}
