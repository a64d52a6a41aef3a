/*
 * Declares the Koin modules that bind object storage, feature flags and view model definitions, so
 * they can be loaded together into one Koin application.
 */
package com.melsarix.ammar.di

import com.melsarix.ammar.data.PreferencesObjectStorage
import com.melsarix.ammar.utils.FeatureFlagsImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.utils.FeatureFlags

val objectStorageModule = module {
    // androidContext() works only if an Android context was registered with Koin before this
    // single is first resolved.
    single<ObjectStorage> { PreferencesObjectStorage(androidContext()) }
}

val featureFlagsModule = module {
    single<FeatureFlags> { FeatureFlagsImpl }
}

/**
 * Built from ViewModelModuleDeclaration instead of an inline lambda.
 */
val viewModelModule = module(moduleDeclaration = ViewModelModuleDeclaration)
