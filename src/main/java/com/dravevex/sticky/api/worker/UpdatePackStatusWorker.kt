/*
 * Sends one pack's status, passed as JSON under the PACK input key, to the API. Missing or
 * unparsable input fails at once, and an unsuccessful call is retried while the run count allows.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import app.api.model.PackApi
import app.api.repository.ApiRepository

class UpdatePackStatusWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(
        context,
        workerParameters,
    ) {
    override suspend fun doWork(): Result {
        val packData = inputData.getString(PACK) ?: return Result.failure()

        // Gson yields null for empty input, which is handled below.
        val pack =
            Gson().fromJson<PackApi>(
                packData,
                PackStatusTypeToken().type,
            )
        if (pack == null) return Result.failure()
        else {
            val isUpdateSuccessful = ApiRepository.updatePackStatus(pack)

            // runAttemptCount counts earlier runs from 0, so runs with counts 0 to 3 may succeed
            // or retry, and a count of 4 or more ends in failure.
            return if (runAttemptCount <= 3) {
                if (isUpdateSuccessful) Result.success() else Result.retry()
            } else Result.failure()
        }
    }

    companion object {
        const val PACK = "pack"
    }
}
