package com.dravevex.sticky.util

import android.app.Application

/**
 * The application class named in the manifest. Kotlin callers read StickyApplication.instance and
 * Java callers StickyApplication.Companion.getInstance(), so it is set first thing in onCreate.
 */
class StickyApplication : Application() {

    companion object {
        lateinit var instance: StickyApplication
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }
}
