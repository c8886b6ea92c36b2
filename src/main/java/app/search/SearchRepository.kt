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
    suspend fun searchCategories(query: String, page: String, pageCount: String): SearchResponse<Category> {
        // Any exception but a cancellation, including a non-numeric page from getOffset, is
        // logged and becomes a default response with success false and an empty body.
        try {
            val response = SearchClient.getSearchService().searchCategories(query, page, getOffset(page, pageCount))
            return response
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchPacks(query: String, page: String, pageCount: String): SearchResponse<PackApi> {
        try {
            val response = SearchClient.getSearchService().searchPacks(query, page, getOffset(page, pageCount))
            return response
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchStickers(query: String, page: String, pageCount: String): SearchResponse<StickerApi> {
        try {
            val response = SearchClient.getSearchService().searchStickers(query, page, getOffset(page, pageCount))
            return response
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    suspend fun searchUsers(query: String, page: String, pageCount: String): SearchResponse<UserModel> {
        try {
            val response = SearchClient.getSearchService().searchUsers(query, page, getOffset(page, pageCount))
            return response
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            Log.d(this.javaClass.simpleName, "$ex")
            return SearchResponse()
        }
    }

    // Offset of the requested page: page number times page size
    private fun getOffset(page: String, pageCount: String): String {
        // Non-numeric input throws NumberFormatException, which each search function catches.
        val p = Integer.parseInt(page)
        val pc = Integer.parseInt(pageCount)
        // For example, page "2" and pageCount "20" give "40"; a product beyond Int range wraps
        // silently.
        return (p * pc).toString()
    }
}
