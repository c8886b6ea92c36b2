/*
 * Runs as a WorkManager coroutine job that syncs one pack. It parses the pack JSON from the input
 * data, runs the cover storage step, updates the local pack row, then sends the pack through
 * ApiRepository. Missing or unparsable input fails for good, while a false result from storage or
 * the API asks WorkManager to retry.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.insertPackCoverFileOnStorage
import app.api.model.PackApi
import app.api.repository.ApiRepository
import app.pack.repo.PackLiveRepository
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.google.gson.Gson

class InsertPackWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        const val PACK = "pack"
    }

    val db = UserApiDatabase.getInstance(applicationContext)
    val packRepository = PackLiveRepository(db.userPackDAO())

    override suspend fun doWork(): Result {

        val data = inputData.getString(PACK) ?: return Result.failure()

        val pack = Gson().fromJson<PackApi>(data, PackTypeToken().type) ?: return Result.failure()

        val insertedOnStorage = insertPackCoverFileOnStorage(pack)
        if (!insertedOnStorage) return Result.Retry()
        // This runs before the API call, so a retry after a failed setPack repeats the storage
        // step and this update.
        packRepository.update(pack)
        return if (ApiRepository.setPack(pack)) Result.Success() else Result.Retry()

    }

}
