/*
 * Runs as a WorkManager coroutine job that reports one pack download by id through ApiRepository,
 * retrying while the call returns false.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.api.repository.ApiRepository

class RecordPackDownloadWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object {
        const val PACK_ID = "pack_id"
    }


    override suspend fun doWork(): Result {

        // Without a pack id the job cannot succeed, so it fails instead of retrying.
        val packId = inputData.getString(PACK_ID) ?: return Result.failure()

        return if (ApiRepository.recordPackDownload(packId)) Result.Success()
        else Result.Retry()

    }

}
