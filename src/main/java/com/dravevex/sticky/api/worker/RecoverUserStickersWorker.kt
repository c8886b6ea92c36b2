/*
 * Restores the stickers of one pack. RecoverUserPacksWorker queues one of these workers per pack.
 * Each worker reads the pack id from its input, fetches that pack's stickers, inserts them through
 * the sticker repository and then calls the sticker-image recovery for each one.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.api.repository.ApiRepository
import app.pack.repo.StickerRepository
import app.util.image.BitmapUtility
import com.dravevex.sticky.profile.database.room.UserApiDatabase

class RecoverUserStickersWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        const val PACK_ID = "pack_id"
    }

    // region init
    val db = UserApiDatabase.getInstance(context)
    val stickerRepository = StickerRepository(db.userStickerDAO())
    // endregion

    override suspend fun doWork(): Result {
        // A missing id is a permanent failure, since a retry would not supply one.
        val packId = inputData.getString(PACK_ID) ?: return Result.failure()
        val data = ApiRepository.getStickersByPackId(packId)
        if (data.success) {
            val model = data.body
            val stickers = model.stickers
            stickerRepository.insert(stickers)
            //region recover sticker images
            stickers.forEach { sticker ->
                BitmapUtility.recoverStickerImage(sticker)
            }
            //endregion
            return Result.success()
        } else {
            // An unsuccessful response stores nothing and is retried later.
            return Result.retry()
        }
    }
}
