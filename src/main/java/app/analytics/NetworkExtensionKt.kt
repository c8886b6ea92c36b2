/*
 * Connectivity checks that run a callback only while an active connected network exists.
 */
package app.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.view.View

fun Context.checkInternet(function: () -> Unit) {
    if (!this.hasInternet()) {
        // When offline, the callback waits for a dialog click and runs only if the connection is
        // back by then.
        this.showNetworkDialog(View.OnClickListener {
            if (this.hasInternet())
                function.invoke()

        })
    } else function.invoke()
}

fun Context.hasInternet(function: () -> Unit) {
    if (this.hasInternet())
        function.invoke()
}

@Suppress("DEPRECATION")
fun Context.hasInternet(): Boolean {
    val connectivityManager =
        this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Deprecated API; null means there is no active network.
    val info = connectivityManager.activeNetworkInfo
    return info != null && info.isConnected
}
