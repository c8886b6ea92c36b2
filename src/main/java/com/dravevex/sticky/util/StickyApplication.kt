package com.dravevex.sticky.util

import android.app.Application
import androidx.work.Configuration

/**
 * The application class named in the manifest. Kotlin callers read StickyApplication.instance and
 * Java callers StickyApplication.Companion.getInstance(), so it is set first thing in onCreate.
 * WorkManager starts on demand from the configuration given here (its own manifest entries are not
 * merged into the app).
 */
class StickyApplication : Application(), Configuration.Provider {

    companion object {
        lateinit var instance: StickyApplication
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
