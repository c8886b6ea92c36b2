/*
 * Supplies the paging library with user search sources, all bound to one query and one coroutine
 * scope.
 */
package app.search.data;

import kotlinx.coroutines.CoroutineScope;

import androidx.paging.DataSource;

import search.model.UserModel;

public final class UserDataSourceFactory extends DataSource.Factory<Integer, UserModel> {

    public final String query;

    public final CoroutineScope scope;

    public UserDataSourceFactory(String query, CoroutineScope scope) {
        this.query = query;
        this.scope = scope;
    }

    @Override
    public DataSource<Integer, UserModel> create() {
        // A fresh source on each call, because paging requests a new one whenever the previous
        // source is invalidated.
        return new SearchUserDataSource(this.query, this.scope);
    }
}
