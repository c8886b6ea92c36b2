package com.dravevex.sticky

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkManager
import com.dravevex.sticky.stub.server.BackendServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The backend stand-in, and what a device does for the app and Robolectric leaves out, for the
 * start command (StartApp) and the tests: an online (validated) network, the manifest's content providers created as the
 * process starts, activities started from their Intents with the permissions they ask granted.
 */
object AppHost {

    /** Starts the backend stand-in on a free port and points the app at it, before its clients load. */
    fun startBackend(): BackendServer = BackendServer.start(0).also {
        System.setProperty("sticky.api.url", it.url())
        System.setProperty("sticky.search.url", it.url() + "v2/")
        System.setProperty("sticky.storage.url", it.url())
    }

    fun boot(app: Application) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Starts the Intent's activity; answers its permission request as the user would, then settles. */
    fun open(app: Application, intent: Intent, grant: Boolean = true): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(activity).lastRequestedPermission?.let { request ->
            if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
            val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { answer })
        }
        settle(app)
        return activity
    }

    /** Idles the main thread until the app's queued work has finished and the screen is quiet. */
    fun settle(app: Application) {
        val work = WorkManager.getInstance(app)
        val deadline = System.currentTimeMillis() + 60_000
        var quiet = 0
        while (System.currentTimeMillis() < deadline && quiet < 20) {
            shadowOf(Looper.getMainLooper()).idle()
            val running = listOf("Update", "Sticky").flatMap { work.getWorkInfosForUniqueWork(it).get() }
                .any { !it.state.isFinished }
            quiet = if (running) 0 else quiet + 1
            Thread.sleep(100)
        }
    }
}
