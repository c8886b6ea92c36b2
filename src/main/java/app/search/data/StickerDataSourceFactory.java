/*
 * Supplies the paging library with sticker search sources, all bound to one query and one
 * coroutine scope.
 */
package app.search.data;

import app.api.model.StickerApi;

import kotlinx.coroutines.CoroutineScope;

import androidx.paging.DataSource;

public final class StickerDataSourceFactory extends DataSource.Factory<Integer, StickerApi> {

    public final String query;

    public final CoroutineScope scope;

    public StickerDataSourceFactory(String query, CoroutineScope scope) {
        this.query = query;
        this.scope = scope;
    }

    @Override
    public DataSource<Integer, StickerApi> create() {
        // A fresh source on each call, because paging requests a new one whenever the previous
        // source is invalidated.
        return new SearchStickerDataSource(this.query, this.scope);
    }
}
