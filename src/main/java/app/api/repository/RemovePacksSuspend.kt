/*
 * Fetches the ids of packs removed on the server since a stored cursor and deletes each one from
 * the local database. It moves the cursor forward only when the server reports success. Any thrown
 * error is logged and gives false.
 */
package app.api.repository

import android.util.Log
import app.analytics.LogParam
import app.analytics.StickerApiClient
import app.analytics.TimeUtils
import app.analytics.AnalyticsEvents.logEvent
import kotlinx.coroutines.CoroutineScope

class RemovePacksSuspend(private val lastUpdated: Long) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            // If lastRemoved is missing, the constructor value is used instead. A value of 0 or
            // less skips the request and counts as success.
            val timestamp = ApiRepository.sharedPref.getLong("lastRemoved", lastUpdated)
            if (timestamp <= 0) {
                return true
            }
            logEvent(ApiRepository.context, "api_sync_packs_request",
                    LogParam("timestamp", timestamp.toString()))
            // This time is taken before the request and saved as the next cursor, so removals made
            // during the call are asked for again next time.
            val time = TimeUtils.getTime()
            val response = StickerApiClient.apiService
                .getPacksRemoved(timestamp.toString())
            val packsRemoved = response.body
            val responseTime = TimeUtils.getTime() - time
            logEvent(ApiRepository.context, "api_sync_packs_response",
                    LogParam("time", responseTime.toString()))
            packsRemoved.map { packId ->
                try {
                    ApiRepository.db.packDAO().deletePackById(packId)
                    ApiRepository.db.packDAO().deletePackRef(packId)
                } catch (e: Exception) {
                    Log.d(javaClass.simpleName, "$e")
                }
            }
            if (response.success)
                ApiRepository.sharedPref
                    .edit()
                    .putLong("lastRemoved", time)
                    .apply()
            response.success
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            logEvent(ApiRepository.context, "api_sync_packs_error", LogParam("error", e.toString()))
            false
        }
    }
}
