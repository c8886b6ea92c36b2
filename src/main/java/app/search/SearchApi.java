package app.search;

import app.api.model.Category;
import app.api.model.PackApi;
import app.api.model.StickerApi;

import k.o.d;

import o.j0.e_2;
import o.j0.i_2;
import o.j0.q;

import search.model.SearchResponse;
import search.model.UserModel;

/**
 * All four searches take the same query, language and safeSearch arguments and differ only in path
 * and result type, so a change to the shared arguments belongs in all four.
 */
public interface SearchApi {

    @e_2("packs")
    @i_2({"Authorization: YOUR_API_KEY"})
    Object searchPacks(@q("q") String query, @q("l") String language, @q("sa") String safeSearch,
        d<? super SearchResponse<PackApi>> continuation);

    @e_2("stickers")
    @i_2({"Authorization: YOUR_API_KEY"})
    Object searchStickers(@q("q") String query, @q("l") String language,
        @q("sa") String safeSearch,
        d<? super SearchResponse<StickerApi>> continuation);

    @e_2("categories")
    @i_2({"Authorization: YOUR_API_KEY"})
    Object searchCategories(@q("q") String query, @q("l") String language,
        @q("sa") String safeSearch,
        d<? super SearchResponse<Category>> continuation);

    @e_2("users")
    @i_2({"Authorization: YOUR_API_KEY"})
    Object searchUsers(@q("q") String query, @q("l") String language, @q("sa") String safeSearch,
        d<? super SearchResponse<UserModel>> continuation);
}
