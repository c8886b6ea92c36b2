package app.search

import android.util.Log
import app.analytics.SearchClient
import app.api.model.Category
import app.api.model.PackApi
import app.api.model.StickerApi
import kotlinx.coroutines.CancellationException
import search.model.SearchResponse
import search.model.UserModel

object SearchRepository {
    suspend fun searchCategories(query: String, limit: String, page: String): SearchResponse<Category> {
        // Any exception but a cancellation, including a non-numeric page from getOffset, is
        // logged and becomes a default response with success false and an empty body.
        try {
            return SearchClient.getSearchService().searchCategories(query, limit, getOffset(limit, page))
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchPacks(query: String, limit: String, page: String): SearchResponse<PackApi> {
        try {
            return SearchClient.getSearchService().searchPacks(query, limit, getOffset(limit, page))
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchStickers(query: String, limit: String, page: String): SearchResponse<StickerApi> {
        try {
            return SearchClient.getSearchService().searchStickers(query, limit, getOffset(limit, page))
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchUsers(query: String, limit: String, page: String): SearchResponse<UserModel> {
        try {
            return SearchClient.getSearchService().searchUsers(query, limit, getOffset(limit, page))
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    // Offset of the requested page: page number times page size
    private fun getOffset(limit: String, page: String): String {
        // Non-numeric input throws NumberFormatException, which each search function catches.
        val size = Integer.parseInt(limit)
        val number = Integer.parseInt(page)
        // For example, limit "20" and page "2" give "40"; a product beyond Int range wraps
        // silently.
        return (size * number).toString()
    }
}
