/*
 * Starts Koin once per process with the application context and appModules, logging only errors,
 * and plants a Timber debug tree within the same startup block.
 */
package com.pribetia

import android.app.Application
import com.pribetia.core.injection.appModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        startKoin {
            Timber.plant(Timber.DebugTree())

            androidLogger(Level.ERROR)
            androidContext(this@AppApplication)
            modules(appModules)
        }
    }
}
