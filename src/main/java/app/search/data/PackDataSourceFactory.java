/*
 * Supplies the paging library with pack search sources, all bound to one query and one coroutine
 * scope.
 */
package app.search.data;

import app.api.model.PackApi;

import kotlinx.coroutines.CoroutineScope;

import androidx.paging.DataSource;

public final class PackDataSourceFactory extends DataSource.Factory<Integer, PackApi> {

    public final String query;

    public final CoroutineScope scope;

    public PackDataSourceFactory(String query, CoroutineScope scope) {
        this.query = query;
        this.scope = scope;
    }

    @Override
    public DataSource<Integer, PackApi> create() {
        // A fresh source on each call, because paging requests a new one whenever the previous
        // source is invalidated.
        return new SearchPackDataSource(this.query, this.scope);
    }
}
