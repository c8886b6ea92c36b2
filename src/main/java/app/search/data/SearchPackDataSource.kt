package app.search.data

import androidx.paging.PageKeyedDataSource
import app.api.model.PackApi
import app.search.SearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchPackDataSource(
    private val query: String,
    scope: CoroutineScope
) :
    PageKeyedDataSource<Int, PackApi>() {
    // A child of the factory's shared scope: invalidating this source cancels its own loads
    // only, and the next source still loads.
    private val scope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, PackApi>
    ) {
        // Pages start at 0; a null previous key means nothing is requested before the first page.
        scope.launch {

            val res = getItems(params.requestedLoadSize.toString(), 0)
            callback.onResult(res, null, 1)
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PackApi>) {
        scope.launch {
            val page = params.key
            val res = getItems(params.requestedLoadSize.toString(), page)
            // Key 1 loads page 1 and passes 2 as the next key.
            callback.onResult(res, page + 1)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PackApi>) {
        scope.launch {
            val page = params.key
            val res = getItems(params.requestedLoadSize.toString(), page)
            callback.onResult(res, page + 1)
        }
    }

    override fun invalidate() {
        super.invalidate()
        // Cancels this source's scope, so its loads still running never deliver results after
        // invalidation.
        scope.cancel()
    }

    suspend fun getItems(pageSize: String, page: Int): List<PackApi> {
        return SearchRepository.searchPacks(query, pageSize, page.toString()).body
    }
}
