/*
 * Pages user search results for one fixed query with the same scheme as the sticker source: page
 * numbers as keys starting at 0, and one coroutine per load on a per-source scope. Each load
 * converts the requested size and the page number to strings for SearchRepository.searchUsers and
 * delivers the response body to the callback.
 */
package app.search.data

import androidx.paging.PageKeyedDataSource
import search.model.UserModel
import app.search.SearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchUserDataSource(
    private val query: String,
    scope: CoroutineScope
) : PageKeyedDataSource<Int, UserModel>() {
    // A child of the factory's shared scope: invalidating this source cancels its own loads
    // only, and the next source still loads.
    private val scope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, UserModel>
    ) {
        // Initial and later loads carry separate requested sizes, so the limit is read from each
        // call's params rather than fixed.
        val limit = params.requestedLoadSize.toString()

        scope.launch {
            val items = getItems(limit, 0)
            callback.onResult(items, null, 1)
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, UserModel>
    ) {
        val limit = params.requestedLoadSize.toString()
        val key = params.key

        scope.launch {
            val items = getItems(limit, key)
            callback.onResult(items, key + 1)
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, UserModel>
    ) {
        val limit = params.requestedLoadSize.toString()
        val key = params.key

        scope.launch {
            val items = getItems(limit, key)
            callback.onResult(items, key + 1)
        }
    }

    override fun invalidate() {
        super.invalidate()
        // This source's cancelled scope rejects later launches.
        scope.cancel()
    }

    /**
     * Only the page number changes between calls. The query stays fixed for this source's
     * lifetime, so a different query needs a new source.
     */
    suspend fun getItems(limit: String, page: Int): List<UserModel> {
        return SearchRepository.searchUsers(query, limit, page.toString()).body
    }
}
