package app.search.data;

import app.api.model.StickerApi;

import e.a.a0;

import k.r.b.g_2;

public final class StickerDataSourceFactory extends g.t.d.b<Integer, StickerApi> {

    public final String query;

    public final a0 scope;

    public StickerDataSourceFactory(String query, a0 scope) {
        g_2.e(query, "query");
        g_2.e(scope, "scope");
        this.query = query;
        this.scope = scope;
    }

    /**
     * Each create() builds a new SearchStickerDataSource with this factory's fixed query and
     * scope, so a different query needs a new factory.
     */
    @Override
    public g.t.d<Integer, StickerApi> create() {
        return new SearchStickerDataSource(this.query, this.scope);
    }
}
