/*
 * Loads a pack's stickers from ApiRepository as LiveData, and queues a one-time background job
 * that records a pack download. The two methods share no state, and each call builds a fresh
 * LiveData or work request.
 */
package app.pack.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import app.analytics.addWork
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import com.dravevex.sticky.api.worker.RecordPackDownloadWorker

class PackViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The block starts once the LiveData gains an observer. It is cancelled if no observer remains
     * for 5000 ms.
     */
    fun getStickersByPackID(packId: String): LiveData<List<StickerApi>> = liveData(timeoutInMs = 5000) {
        val repoRes = ApiRepository.getStickersByPackId(packId)

        emit(repoRes.body.stickers)
    }

    /**
     * The request carries the id under key pack_id and runs only when a network connection exists.
     */
    fun recordPackDownload(packId: String) {

        //create worker data
        val workerData = workDataOf("pack_id" to packId)
        //create constraint
        val detailsConstraint = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        //create work request
        val workRequest = OneTimeWorkRequestBuilder<RecordPackDownloadWorker>()
            .setConstraints(detailsConstraint)
            .setInputData(workerData)
            .build()

        addWork(workRequest)
    }
}
