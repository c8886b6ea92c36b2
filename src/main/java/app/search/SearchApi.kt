package app.search

import app.api.model.Category
import app.api.model.PackApi
import app.api.model.StickerApi

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

import search.model.SearchResponse
import search.model.UserModel

/**
 * All four searches take the same query, limit and offset arguments and differ only in path
 * and result type, so a change to the shared arguments belongs in all four.
 */
interface SearchApi {

    @GET("packs")
    @Headers("Authorization: YOUR_API_KEY")
    suspend fun searchPacks(@Query("q") query: String, @Query("l") limit: String, @Query("sa") offset: String
    ): SearchResponse<PackApi>

    @GET("stickers")
    @Headers("Authorization: YOUR_API_KEY")
    suspend fun searchStickers(@Query("q") query: String, @Query("l") limit: String,
        @Query("sa") offset: String
    ): SearchResponse<StickerApi>

    @GET("categories")
    @Headers("Authorization: YOUR_API_KEY")
    suspend fun searchCategories(@Query("q") query: String, @Query("l") limit: String,
        @Query("sa") offset: String
    ): SearchResponse<Category>

    @GET("users")
    @Headers("Authorization: YOUR_API_KEY")
    suspend fun searchUsers(@Query("q") query: String, @Query("l") limit: String, @Query("sa") offset: String
    ): SearchResponse<UserModel>
}
