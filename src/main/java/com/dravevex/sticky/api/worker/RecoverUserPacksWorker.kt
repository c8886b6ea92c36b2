/*
 * Restores a signed-in user's packs from the API. The worker reads an auth id from its input data,
 * fetches that user's packs and inserts them into the local pack repository. For each pack it then
 * calls the pack-image recovery and queues a RecoverUserStickersWorker request keyed by that
 * pack's id. A missing id fails the work outright, while an unsuccessful response asks WorkManager
 * to retry.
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
import app.api.repository.ApiRepository
import app.pack.repo.PackLiveRepository
import app.util.image.BitmapUtility
import com.dravevex.sticky.profile.database.room.UserApiDatabase

class RecoverUserPacksWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        const val AUTH_ID = "auth_id"
    }

    // region init
    val db = UserApiDatabase.getInstance(context)
    val packRepository = PackLiveRepository(db.userPackDAO())
    // endregion

    override suspend fun doWork(): Result {
        // Without an id a retry could never succeed, so the job fails permanently.
        val authId = inputData.getString(AUTH_ID) ?: return Result.failure()
        val data = ApiRepository.getUserPacks(authId)
        if (data.success) {
            val model = data.body
            val packs = model.packs
            packRepository.insert(packs)
            //region recover pack images and schedule sticker recovery
            packs.forEach { pack ->
                BitmapUtility.recoverPackImage(pack)
                // This key must match the one RecoverUserStickersWorker reads, or that job fails
                // for lack of input.
                val workData = workDataOf(RecoverUserStickersWorker.PACK_ID to pack.packId)
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val work = OneTimeWorkRequestBuilder<RecoverUserStickersWorker>()
                    .setConstraints(constraints)
                    .setInputData(workData)
                    .build()
                addRecoverWork(work)
            }
            //endregion
            return Result.success()
        } else {
            // Nothing is inserted or queued on this path.
            return Result.retry()
        }
    }
}
