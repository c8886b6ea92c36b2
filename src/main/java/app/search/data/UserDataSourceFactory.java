package app.search.data;

import e.a.a0;

import k.r.b.g_2;

import search.model.UserModel;

public final class UserDataSourceFactory extends g.t.d.b<Integer, UserModel> {

    public final String query;

    public final a0 scope;

    public UserDataSourceFactory(String query, a0 scope) {
        g_2.e(query, "query");
        g_2.e(scope, "scope");
        this.query = query;
        this.scope = scope;
    }

    /**
     * Each create() builds a new SearchUserDataSource with this factory's fixed query and scope,
     * so a different query needs a new factory.
     */
    @Override
    public g.t.d<Integer, UserModel> create() {
        return new SearchUserDataSource(this.query, this.scope);
    }
}
