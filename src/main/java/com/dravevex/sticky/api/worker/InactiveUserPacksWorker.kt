/*
 * Removes the signed-in user's packs that the server reports as inactive from the local API
 * database. Each returned entry is passed to both the pack repository's and the sticker
 * repository's delete. Without a profile the job fails outright.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.getProfile
import app.api.repository.ApiRepository
import app.pack.repo.PackLiveRepository
import app.pack.repo.StickerRepository
import com.dravevex.sticky.profile.database.room.UserApiDatabase

class InactiveUserPacksWorker(
    context: Context, workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    private val db = UserApiDatabase.getInstance(applicationContext)

    private val packRepository = PackLiveRepository(db.userPackDAO())

    private val stickerRepository = StickerRepository(db.userStickerDAO())

    override suspend fun doWork(): Result {
        val profile = getProfile()
        if (profile == null)
            return Result.failure()
        else {
            val inactivePacks = ApiRepository.getInactiveUserPacks(profile.authId)
            if (inactivePacks.success) {
                inactivePacks.body.forEach {
                    packRepository.delete(it)
                    stickerRepository.delete(it)
                }
                return Result.success()
            } else {
                // A failed server call deletes nothing and asks WorkManager to run the job again
                // later.
                return Result.retry()
            }
        }
    }
}
