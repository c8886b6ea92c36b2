package app.api.repository

import android.util.Log
import api.categorypacks.CategoryPacksApiCrossRef
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.StickerApiClient
import app.analytics.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updatePacks(lastUpdated: Long): Boolean = withContext(Dispatchers.IO) {
    try {
        // A non-positive timestamp skips the request entirely and reports success.
        if (lastUpdated <= 0L) return@withContext true
        AnalyticsEvents.logEvent(
            context,
            "api_sync_packs_request",
            *arrayOf(
                LogParam(
                    name = "timestamp",
                    value = lastUpdated.toString()
                )
            )
        )
        var timeStart = TimeUtils.getTime()
        val response = StickerApiClient.getApiService().getPacksUpdated(lastUpdated.toString())
        val packs = response.body
        // Elapsed request time: current time minus timeStart.
        var timeEnd = TimeUtils.getTime() - timeStart
        AnalyticsEvents.logEvent(
            context,
            "api_sync_packs_response",
            *arrayOf(
                LogParam(
                    name = "time",
                    value = timeEnd.toString()
                )
            )
        )
        AnalyticsEvents.logEvent(
            context,
            "api_sync_packs_parsed",
            *arrayOf(
                LogParam(
                    name = "items",
                    value = packs.size.toString()
                )
            )
        )
        packs.forEach { pack ->
            // A failing pack is logged and skipped; the sync goes on with the next one
            try {
                // Only active, untrashed packs not flagged for revalidation are stored; any other
                // pack is removed together with its category links.
                if (pack.active && pack.trashed.not() && pack.revalidate.not()) {
                    db.packDAO().insert(pack)
                    // One cross-reference row per category id links the pack to each of its
                    // categories.
                    pack.categories.forEach { cat ->
                        db.packDAO().insert(
                            CategoryPacksApiCrossRef(
                                categoryId = cat,
                                packId = pack.packId
                            )
                        )
                    }
                } else {
                    db.packDAO().delete(pack)
                    db.packDAO().deletePackRef(pack.packId)
                }
            } catch (e: Exception) {
                Log.d(javaClass.simpleName, e.toString())
            }
        }
        // The result follows the server's success flag even when individual packs failed and were
        // skipped.
        response.success
    } catch (e: Exception) {
        // A failed request or parse ends the whole sync and returns false.
        Log.d(javaClass.simpleName, e.toString())
        AnalyticsEvents.logEvent(
            context,
            "api_sync_packs_error",
            *arrayOf(
                LogParam(
                    name = "error",
                    value = e.toString()
                )
            )
        )
        false
    }
}
