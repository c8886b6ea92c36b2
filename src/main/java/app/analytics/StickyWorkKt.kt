/*
 * Builds one-time WorkManager requests that need a network and enqueues them under three unique
 * work names. WorkManager is obtained once from the application context. getWorkersInfo observes
 * only the "Sticky" chain.
 */
@file:JvmName("StickyWorkKt")

package app.analytics

import androidx.lifecycle.LiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dravevex.sticky.util.StickyApplication

private const val STICKY_WORK = "Sticky"
private const val RECOVER_WORK = "Recover"
private const val UPDATE_WORK = "Update"

private val workManager =
    WorkManager.getInstance(StickyApplication.instance.applicationContext)

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
fun getWorkersInfo(): LiveData<List<WorkInfo>> =
    workManager.getWorkInfosForUniqueWorkLiveData(STICKY_WORK)

/**
 * Reified, so the worker class comes from the type argument. Every request waits for a connected
 * network, and input data is set only when given.
 */
inline fun <reified T : ListenableWorker> workerRequest(
    data: Data? = null
): OneTimeWorkRequest {
    val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()
    return OneTimeWorkRequestBuilder<T>()
        .setConstraints(constraints)
        .apply {
            data?.let { setInputData(it) }
        }
        .build()
}


fun addWork(vararg request: OneTimeWorkRequest) {
    // APPEND runs these requests after whatever is already queued under the same name, so sticky
    // jobs execute in order.
    workManager.enqueueUniqueWork(STICKY_WORK, ExistingWorkPolicy.APPEND, request.asList())
}

fun addUpdateWork(vararg request: OneTimeWorkRequest) {
    // REPLACE cancels any pending update chain and starts these requests in its place.
    workManager.enqueueUniqueWork(UPDATE_WORK, ExistingWorkPolicy.REPLACE, request.asList())
}

fun addRecoverWork(vararg request: OneTimeWorkRequest) {
    workManager.enqueueUniqueWork(RECOVER_WORK, ExistingWorkPolicy.APPEND, request.asList())
}
