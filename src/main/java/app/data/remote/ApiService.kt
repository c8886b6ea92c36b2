package app.data.remote

import app.analytics.StickerApiClient
import app.api.download.DownloadModel
import app.api.model.Category
import app.api.model.PackApi
import app.api.repository.ApiListResponse
import app.api.repository.ApiResponse
import app.api.repository.Sticker
import app.api.request.PackModel
import app.api.request.PacksModel
import app.api.request.ProfileModel
import app.api.request.ProfileNameModel
import app.api.request.StickerModel
import app.api.request.StickersModel
import app.api.request.UserPacksModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The REST backend at StickerApiClient's base URL. Timestamps are seconds (TimeUtils.getTime);
 * writes carry the user's Firebase ID token in their body (tokenId).
 */
interface ApiService {

    // Catalog: full lists for the first fill, changes since a timestamp for the periodic sync
    @Headers(StickerApiClient.API_AUTH)
    @GET("sync/categories")
    suspend fun syncCategories(): List<Category>

    @Headers(StickerApiClient.API_AUTH)
    @GET("sync/packs")
    suspend fun syncPacks(): List<PackApi>

    @Headers(StickerApiClient.API_AUTH)
    @GET("categories")
    suspend fun getCategories(@Query("since") lastUpdated: String): ApiResponse<Category>

    @Headers(StickerApiClient.API_AUTH)
    @GET("packs")
    suspend fun getPacksUpdated(@Query("since") lastUpdated: String): ApiResponse<PackApi>

    @Headers(StickerApiClient.API_AUTH)
    @GET("removed-packs")
    suspend fun getPacksRemoved(@Query("since") lastRemoved: String): ApiResponse<String>

    // Packs and stickers
    @Headers(StickerApiClient.API_AUTH)
    @GET("packs/{packId}")
    suspend fun getPack(@Path("packId") packId: String): ApiListResponse<PackApi>

    @Headers(StickerApiClient.API_AUTH)
    @GET("packs/{packId}/stickers")
    suspend fun getStickersByPackId(@Path("packId") packId: String): ApiListResponse<Sticker>

    @Headers(StickerApiClient.API_AUTH)
    @POST("packs/{packId}/downloads")
    suspend fun recordPackDownload(@Path("packId") packId: String, @Body download: DownloadModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @POST("packs")
    suspend fun setPack(@Body pack: PackModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @POST("packs/batch")
    suspend fun setPacks(@Body packs: PacksModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @PUT("packs/{packId}/status")
    suspend fun updatePackStatus(@Path("packId") packId: String, @Body pack: PackModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @HTTP(method = "DELETE", path = "packs/{packId}", hasBody = true)
    suspend fun deletePack(@Path("packId") packId: String, @Body pack: PackModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @POST("stickers")
    suspend fun setSticker(@Body sticker: StickerModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @POST("stickers/batch")
    suspend fun setStickers(@Body stickers: StickersModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @HTTP(method = "DELETE", path = "stickers/{stickerId}", hasBody = true)
    suspend fun deleteSticker(@Path("stickerId") stickerId: String, @Body sticker: StickerModel): ApiResponse<String>

    // Users
    @Headers(StickerApiClient.API_AUTH)
    @GET("users/{authId}")
    suspend fun getUserProfile(@Path("authId") authId: String): ApiListResponse<ProfileModel>

    @Headers(StickerApiClient.API_AUTH)
    @POST("users")
    suspend fun setProfile(@Body profile: ProfileModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @PUT("users/{authId}/name")
    suspend fun setProfileName(@Path("authId") authId: String, @Body profileName: ProfileNameModel): ApiResponse<String>

    @Headers(StickerApiClient.API_AUTH)
    @GET("users/{authId}/packs")
    suspend fun getUserPacks(@Path("authId") authId: String): ApiListResponse<UserPacksModel>

    @Headers(StickerApiClient.API_AUTH)
    @GET("users/{authId}/packs/public")
    suspend fun getPublicUserPacks(@Path("authId") authId: String): ApiListResponse<UserPacksModel>

    @Headers(StickerApiClient.API_AUTH)
    @GET("users/{authId}/packs/inactive")
    suspend fun getInactiveUserPacks(@Path("authId") authId: String): ApiResponse<String>
}
