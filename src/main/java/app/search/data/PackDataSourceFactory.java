package app.search.data;

import app.api.model.PackApi;

import e.a.a0;

import k.r.b.g_2;

public final class PackDataSourceFactory extends g.t.d.b<Integer, PackApi> {

    public final String query;

    public final a0 scope;

    public PackDataSourceFactory(String query, a0 scope) {
        g_2.e(query, "query");
        g_2.e(scope, "scope");
        this.query = query;
        this.scope = scope;
    }

    /**
     * Each create() builds a new SearchPackDataSource with this factory's fixed query and scope,
     * so a different query needs a new factory.
     */
    @Override
    public g.t.d<Integer, PackApi> create() {
        return new SearchPackDataSource(this.query, this.scope);
    }
}
