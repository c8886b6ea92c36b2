/*
 * Brings the local catalog up to date with the remote API. An empty catalog is seeded first, then
 * categories are refreshed from their own stored timestamp, then packs are updated and removed
 * from the packs' timestamp. Any failing step returns retry, so WorkManager repeats the whole run,
 * and packs are not touched until categories succeed.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import app.api.repository.ApiRepository

class UpdateDatabaseWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {
    
    val db = ApiStickyDatabase.getInstance(context)
    
    override suspend fun doWork(): Result {
        
        // A catalog without packs (a fresh install's) is filled from the full lists first; retry
        // while none came.
        if (db.packDAO().getLastUpdateAt() <= 0L && ApiRepository.initDatabase() <= 0) return Result.retry()
        val lastUpdated = db.categoryDAO().getLastUpdateAt()
        val isTagUpdateSuccessful = ApiRepository.updateCategories(lastUpdated)
        if (!isTagUpdateSuccessful) return Result.retry()
        
        
        // This is read after any seeding, so a freshly filled catalog supplies its new timestamp,
        // and both pack calls share this one value.
        val lastUpdateAt = db.packDAO().getLastUpdateAt()
        
        val isPackUpdateSuccessful = ApiRepository.updatePacks(lastUpdateAt)
        // Runs even when the pack update failed; the two results are combined below.
        val isRemovePackSuccessful = ApiRepository.removePacks(lastUpdateAt)
        
        return if (isPackUpdateSuccessful && isRemovePackSuccessful) Result.success()
        else Result.retry()
    }
    
    
}
