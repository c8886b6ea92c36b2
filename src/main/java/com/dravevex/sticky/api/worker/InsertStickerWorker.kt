/*
 * Runs as a WorkManager coroutine job that syncs one sticker, in the same order as the pack
 * worker. It parses the sticker JSON from the input data, runs the file storage step, updates the
 * local sticker row, then calls ApiRepository.setSticker. Bad input fails for good; a false
 * storage or API result asks for a retry.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.insertStickerFileOnStorage
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.pack.repo.StickerRepository
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.google.gson.Gson

class InsertStickerWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        const val STICKER = "sticker"
    }

    val db = UserApiDatabase.getInstance(applicationContext)
    val stickerRepository = StickerRepository(db.userStickerDAO())


    override suspend fun doWork(): Result {

        val data = inputData.getString(STICKER) ?: return Result.failure()

        // A null parse result, such as for empty input, ends the job as a failure instead of
        // retrying.
        val sticker = Gson().fromJson<StickerApi>(data, StickerTypeToken().type) ?: return Result.failure()

        val insertedOnStorage = insertStickerFileOnStorage(sticker)
        if (!insertedOnStorage) return Result.Retry()
        // Each retry repeats the storage step and this update before calling the API again.
        stickerRepository.update(sticker)
        return if (ApiRepository.setSticker(sticker)) Result.Success() else Result.Retry()

    }

}
