package app.search.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.search.data.PackDataSourceFactory
import app.search.data.StickerDataSourceFactory
import app.search.data.UserDataSourceFactory
import search.model.UserModel

/**
 * The explore and sticker search screens: the catalog's categories with their packs, and each
 * search's results as pages loaded in this view model's scope.
 */
class SearchViewModel : ViewModel() {

    /**
     * The search data sources read the first page at offset 0 and page n at n * pageSize, so the
     * first load is one page long: a longer one would be read again by the next page.
     */
    private val config = PagedList.Config.Builder()
        .setPageSize(20).setInitialLoadSizeHint(20).setEnablePlaceholders(false).build()

    val categoryPacks = ApiRepository.getCategoryPacks()

    fun searchPacks(query: String): LiveData<PagedList<PackApi>> =
        LivePagedListBuilder(PackDataSourceFactory(query, viewModelScope), config).build()

    fun searchUsers(query: String): LiveData<PagedList<UserModel>> =
        LivePagedListBuilder(UserDataSourceFactory(query, viewModelScope), config).build()

    fun searchStickers(query: String): LiveData<PagedList<StickerApi>> =
        LivePagedListBuilder(StickerDataSourceFactory(query, viewModelScope), config).build()
}
