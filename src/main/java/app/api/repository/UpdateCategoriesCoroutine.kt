/*
 * Syncs categories from the API into the local database and reports whether the sync succeeded.
 * The timestamp is sent as a string to the API service, and the request time and item count are
 * logged to analytics. Each returned category is then inserted if active, or deleted along with
 * its pack references if inactive. Any exception outside the per-item loop is logged as an error
 * event and gives false.
 */
package app.api.repository

import android.util.Log
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.StickerApiClient
import app.analytics.TimeUtils
import kotlinx.coroutines.CoroutineScope

/**
 * Updates category data from API
 */
internal suspend fun CoroutineScope.updateCategories(lastUpdated: Long): Boolean {
    return try {
        // A zero or negative lastUpdated returns true at once, with no request and no analytics
        // event, so callers see it as a successful sync.
        if (lastUpdated <= 0) return true

        AnalyticsEvents.logEvent(ApiRepository.context, "api_sync_categories_request", LogParam("timestamp", "$lastUpdated"))
        val start = TimeUtils.getTime()

        val service = StickerApiClient.getApiService()
        // Execute request and get list of categories
        val categoriesResponse = service.getCategories("$lastUpdated")

        val categoryList = categoriesResponse.body

        // Log the time of the request
        val times = TimeUtils.getTime() - start
        AnalyticsEvents.logEvent(ApiRepository.context, "api_sync_categories_response", LogParam("time", "$times"))
        AnalyticsEvents.logEvent(ApiRepository.context, "api_sync_categories_parsed", LogParam("items", "${categoryList.size}"))

        // Insert active categories, delete inactive ones and their pack references
        categoryList.map {
            try {
                if (!it.active) {
                    ApiRepository.db.categoryDAO().delete(it)
                    ApiRepository.db.packDAO().deleteCategoryRef(it.categoryId)
                } else {
                    ApiRepository.db.categoryDAO().insert(it)
                }
            } catch (e: Exception) {
                Log.d(javaClass.simpleName, "" + e)
            }
        }

        // The result is only the response's success flag, so it can be true even when some item
        // writes above failed.
        categoriesResponse.success
    } catch (e: java.lang.Exception) {
        Log.d(javaClass.simpleName, "" + e)
        AnalyticsEvents.logEvent(ApiRepository.context, "api_sync_categories_error", LogParam("error", "$e"))
        false
    }
}
