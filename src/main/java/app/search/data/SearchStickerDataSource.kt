/*
 * Pages sticker search results for one fixed query, keyed by page number. Each load launches a
 * coroutine on this source's own scope. That coroutine fetches one page through
 * SearchRepository.searchStickers, using the requested load size as the limit, and hands the list
 * to the paging callback. After invalidation the scope is cancelled, so this source loads nothing
 * further.
 */
package app.search.data

import androidx.paging.PageKeyedDataSource
import app.api.model.StickerApi
import app.search.SearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchStickerDataSource(
    private val query: String,
    scope: CoroutineScope
) : PageKeyedDataSource<Int, StickerApi>() {
    // A child of the factory's shared scope: invalidating this source cancels its own loads
    // only, and the next source still loads.
    private val scope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, StickerApi>
    ) {
        val limit = params.requestedLoadSize.toString()

        scope.launch {
            val items = getItems(limit, 0)
            // Page 0 is fetched first. The null previous key marks that no page comes before it,
            // and 1 becomes the key the first loadAfter receives.
            callback.onResult(items, null, 1)
        }
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StickerApi>
    ) {
        val limit = params.requestedLoadSize.toString()
        val key = params.key

        scope.launch {
            val items = getItems(limit, key)
            // For example, a loadAfter with key 1 requests page 1 and passes 2 on, so each key
            // names the page it fetches.
            callback.onResult(items, key + 1)
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, StickerApi>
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
        // Cancelling stops this source's pending loads; its cancelled scope starts no new ones.
        scope.cancel()
    }

    suspend fun getItems(limit: String, page: Int): List<StickerApi> {
        return SearchRepository.searchStickers(query, limit, page.toString()).body
    }
}
