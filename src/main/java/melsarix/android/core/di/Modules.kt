/*
 * Declares Koin modules that build the app's network services, repositories and Room database.
 * NetworkProvider creates each service from keys read from FeatureFlags or ObjectStorage.
 * Repositories wrap those services, and the DAO comes from the one database instance.
 */
package melsarix.android.core.di

import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import melsarix.android.core.data.api.AuthenticationService
import melsarix.android.core.data.api.NetworkProvider
import melsarix.android.core.data.api.TransactionService
import melsarix.android.core.data.local.AppDao
import melsarix.android.core.data.local.AppDatabase
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.repository.AccountRepository
import melsarix.android.core.data.repository.AccountRepositoryImpl
import melsarix.android.core.data.repository.AuthenticationRepository
import melsarix.android.core.data.repository.AuthenticationRepositoryImpl
import melsarix.android.core.data.repository.TransactionRepository
import melsarix.android.core.data.repository.TransactionRepositoryImpl
import melsarix.android.core.utils.FeatureFlags
import timber.log.Timber

val servicesModule = module {
    // A factory runs this lambda on every injection, so each service it returns is built with the
    // flag's current key.
    factory<AuthenticationService> { get<FeatureFlags>().saccoEncryptionKey.run {
        Timber.e("Using encryption key")
        NetworkProvider(this, context = androidContext())
            .provideRetrofit().create(AuthenticationService::class.java) }
    }

    // Each injection reads the session credentials stored in ObjectStorage at that moment.
    // userEncryptionKey must already be set, or the !! throws a NullPointerException.
    factory<TransactionService> { get<ObjectStorage>().run {
        Timber.e("Using encryption key")
        Timber.e("Using Authorization")
        NetworkProvider(
            userEncryptionKey!!,
            username = sessionMobileNumber,
            password = sessionPin,
            context = androidContext()
        )
            .provideRetrofit().create(TransactionService::class.java) }
    }
}

val repositoryModule = module {

    // The remaining constructor arguments are resolved by type from the Koin graph.
    factory<AuthenticationRepository> { get<AuthenticationService>().run {
        AuthenticationRepositoryImpl(this, get(), get())
    } }

    factory<AccountRepository> { get<AuthenticationService>().run {
        AccountRepositoryImpl(this, get(), get())
    } }

    // Resolving this repository also needs a stored user key, because TransactionService does.
    factory<TransactionRepository> { get<TransactionService>().run {
        TransactionRepositoryImpl(this, get(), get(), get())
    } }

}

val dbModule = module {
    // A single keeps one database per Koin context. Destructive migration drops and recreates the
    // tables when no migration path exists, which loses stored data.
    single<AppDatabase> {
        Room.databaseBuilder(androidContext(), AppDatabase::class.java, "app-db")
            .fallbackToDestructiveMigration()
            .build()
    }

    // Uses the shared database instead of opening a new one.
    single<AppDao> { get<AppDatabase>().appDao() }
}
