/*
 * Deletes a pack given as JSON in the input data, first on the server and then locally. Missing
 * input, or JSON that parses to null, fails the job without retry. Once the server delete
 * succeeds, the pack's Room row and its folder of files are removed.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.google.gson.Gson
import app.api.model.PackApi
import app.api.repository.ApiRepository
import app.analytics.StickerFiles
import app.pack.repo.PackLiveRepository

class DeletePackWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    // Room instances
    private val db = UserApiDatabase.getInstance(applicationContext)
    private val packRepository = PackLiveRepository(db.userPackDAO())

    companion object {
        // Input data key whose value is the pack encoded as JSON.
        const val PACK = "pack"
    }

    override suspend fun doWork(): Result {
        val pack = inputData.getString(PACK) ?: return Result.failure()
        val packApi = Gson().fromJson<PackApi>(pack, DeletePackTypeToken().type) ?: return Result.failure()

        val deleted = ApiRepository.deletePack(packApi)
        // A failed server delete retries before any local change is made.
        if (!deleted) return Result.retry()
        packRepository.delete(packApi)

        // Delete all assets that belong to the pack
        val packPath = StickerFiles.getRootPath(packApi.packId)
        if (packPath.exists()) {
            packPath.deleteRecursively()
        }

        return Result.success()
    }
}
