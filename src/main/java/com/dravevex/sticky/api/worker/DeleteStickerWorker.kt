/*
 * Deletes one sticker given as JSON in the input data, first on the server and then locally.
 * Missing input, or JSON that parses to null, fails the job without retry. Once the server delete
 * succeeds, the sticker's Room row and its file are removed.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.google.gson.Gson
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.analytics.StickerFiles
import app.pack.repo.StickerRepository

class DeleteStickerWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    // Room instances
    private val db = UserApiDatabase.getInstance(applicationContext)
    private val stickerRepository = StickerRepository(db.userStickerDAO())

    companion object {
        // Input data key whose value is the sticker encoded as JSON.
        const val STICKER = "sticker"
    }

    override suspend fun doWork(): Result {
        val sticker = inputData.getString(STICKER) ?: return Result.failure()
        val stickerApi = Gson().fromJson<StickerApi>(sticker, DeleteStickerTypeToken().type) ?: return Result.failure()

        val deleted = ApiRepository.deleteSticker(stickerApi)
        // A failed server delete retries before the Room row or file is touched.
        if (!deleted) return Result.retry()

        stickerRepository.delete(stickerApi)

        // Delete sticker asset
        val file = StickerFiles.getStickerFile(stickerApi)
        if (file.exists()) {
            file.delete()
        }

        return Result.success()
    }
}
