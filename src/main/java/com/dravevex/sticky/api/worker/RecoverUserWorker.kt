/*
 * Starts account recovery for the current Firebase user. The worker fetches the profile by the
 * user's uid. If the profile carries a non-blank auth id, it stores the profile with setProfile
 * and queues a RecoverUserPacksWorker, which in turn queues per-pack sticker recovery. After any
 * successful response, whether or not a profile was stored, it also queues InitUserWorker and
 * InactiveUserPacksWorker, all needing a connected network.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.analytics.addRecoverWork
import app.analytics.addWork
import app.analytics.getFirebaseUser
import app.analytics.setProfile
import app.api.repository.ApiRepository

class RecoverUserWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val networkType = NetworkType.CONNECTED
        // With no signed-in user yet the job is retried rather than failed.
        val firebaseUser = getFirebaseUser() ?: return Result.retry()
        val data = ApiRepository.getUserProfile(firebaseUser.uid)
        if (data.success) {
            val model = data.body
            // A blank authId is treated as no stored profile: pack recovery is skipped, but the
            // init and status workers below still run.
            if (model.authId.isNotBlank()) {
                setProfile(model)
                //region recover user packs
                val packsWorkData = workDataOf(RecoverUserPacksWorker.AUTH_ID to firebaseUser.uid)
                val packsConstraints = Constraints.Builder()
                    .setRequiredNetworkType(networkType)
                    .build()
                val recoverUserPacksWorker = OneTimeWorkRequestBuilder<RecoverUserPacksWorker>()
                    .setConstraints(packsConstraints)
                    .setInputData(packsWorkData)
                    .build()
                addRecoverWork(recoverUserPacksWorker)
                //endregion
            }
        } else {
            // A failed profile fetch returns before any follow-up worker is queued.
            return Result.retry()
        }
        //region init user
        val initUserConstraints = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .build()
        val initUserWorker = OneTimeWorkRequestBuilder<InitUserWorker>()
            .setConstraints(initUserConstraints)
            .build()
        addWork(initUserWorker)
        //endregion
        //region update user packs status
        val inactiveUserPacksConstraints = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .build()
        val inactiveUserPacksWorker = OneTimeWorkRequestBuilder<InactiveUserPacksWorker>()
            .setConstraints(inactiveUserPacksConstraints)
            .build()
        addWork(inactiveUserPacksWorker)
        // endregion
        return Result.success()
    }
}
