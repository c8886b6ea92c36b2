package app.api.repository

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import androidx.paging.Config
import androidx.paging.toLiveData
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.request.PackModel
import app.api.request.ProfileModel
import app.api.request.ProfileNameModel
import app.api.request.StickerModel
import app.api.request.UserPacksModel
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.util.StickyApplication
import e.a.l0
import kotlinx.coroutines.withContext

object ApiRepository {

    /**
     * Pages of 5 items, a first load of 10 (two pages), and a fetch started 5 items before the
     * end. With maxSize unbounded, loaded pages are never dropped.
     */
    private val config = Config(
        pageSize = 5, enablePlaceholders = false, maxSize = Int.MAX_VALUE, initialLoadSizeHint = 10,
        prefetchDistance = 5
    )
    private val database: ApiStickyDatabase = ApiStickyDatabase.getInstance(StickyApplication.getInstance())

    private const val LAST_REMOVED = "lastRemoved"

    private val context = StickyApplication.getInstance().applicationContext
    /**
     * MODE_PRIVATE keeps the LAST_REMOVED stamp readable only by this app.
     */
    private val sharedPref = context.getSharedPreferences("ApiRepository", Context.MODE_PRIVATE)

    /**
     * Returns false when there is no profile, when the call throws, or when the response has no
     * success flag.
     */
    suspend fun deleteSticker(sticker: StickerApi) = withContext(l0.b_3) {
        try {
            getProfile()?.let { profile ->
                val stickerModel: StickerModel = StickerModel.createStickerModel(profile, sticker)
                val responseBody = StickerApiClient.getApiService().deleteSticker(sticker.uid, stickerModel)
                responseBody.success ?: false
            } ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }

    suspend fun setPack(pack: PackApi) = withContext(l0.b_3) {
        try {
            database.packsDao().setPack(pack)
            true
        } catch (e: Exception) {
            Log.d("ApiRepository", e.toString())
            false
        }
    }

    /**
     * Removes packs only when the server's timestamp is newer than lastUpdate. The stamp passed to
     * the DAO is the server's when it is also newer than the stored LAST_REMOVED, otherwise
     * lastUpdate. A missing timestamp or id list throws at `!!` and the call returns false.
     */
    suspend fun removePacks(lastUpdate: Long) = withContext(l0.b_3) {
        try {
            // Defaults to 0, so on first run any positive server timestamp counts as newer.
            val lastRemovedTimeStamp = sharedPref.getLong(LAST_REMOVED, 0L)
            val fetch = StickerApiClient.getApiService().removedPacks()
            if (fetch.timeStamp!! > lastUpdate) {
                if (fetch.timeStamp!! > lastRemovedTimeStamp) {
                    database.packsDao().removePacks(fetch.packsIds!!, fetch.timeStamp!!)
                    // Saved only after the DAO call succeeds, and edit(true) commits
                    // synchronously, so a failed removal leaves the old stamp in place.
                    sharedPref.edit(true) { putLong(LAST_REMOVED, fetch.timeStamp!!) }
                } else {
                    database.packsDao().removePacks(fetch.packsIds!!, lastUpdate)
                }
            }
            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "Remove Packs throws error: $e")
            false
        }
    }

    suspend fun updateCategories(modified: Long) = withContext(l0.b_3) {
        try {
            val response = StickerApiClient.getApiService().getCategoryPacks()
            // Categories are written only when the server data is newer than modified. A null
            // timestamp throws and the call returns false.
            if (response.timeStamp!! > modified) {
                database.categoryDAO().setCategoryPacks(response.data)
            }
            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "UpdateCategoryPacks throws error: $e")
            false
        }
    }

    suspend fun setUserProfileName(uid: String, profileName: ProfileNameModel) = withContext(l0.b_3) {
        try {
            database.userProfileDao().setProfileName(uid, profileName)
            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }

    /**
     * Clears every cached table in this order. Nothing is caught here, so a DAO failure reaches
     * the caller.
     */
    suspend fun initDatabase() {
        withContext(l0.b_3) {
            database.stickersDao().deleteStickers()
            database.packsDao().deletePacks()
            database.presetsDao().deletePresets()
            database.apiResultDao().deleteCacheResult()
            database.categoryDAO().deleteCategoryPacks()
        }
    }

    suspend fun updatePacks(modified: Long) = withContext(l0.b_3) {
        try {
            val packs = StickerApiClient.getApiService().getPacks(modified)
            database.packsDao().setPacks(packs.data)
            true
        } catch (e: Exception) {
            Log.d("ApiRepository", "updatePacks exception: $e")
            false
        }
    }

    suspend fun updatePackStatus(pack: PackApi) = withContext(l0.b_3) {
        try {
            database.packsDao().setPack(pack)
            true
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }

    /**
     * Returns null when the request throws.
     */
    suspend fun getPack(packId: String) = withContext(l0.b_3) {
         try {
            val response = StickerApiClient.getApiService().getPack(packId)
            response.body
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            null
        }
    }

    /**
     * Same result rules as deleteSticker: no profile, an exception or a missing success flag all
     * give false.
     */
    suspend fun deletePack(pack: PackApi) = withContext(l0.b_3) {
        try {
            getProfile()?.let { profile ->
                val packModel: PackModel = PackModel.createPackModel(profile, pack)
                val responseBody = StickerApiClient.getApiService().deletePack(pack.packId, packModel)
                responseBody.success ?: false
            } ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }

    suspend fun setStickers(stickers: List<StickerApi?>) = withContext(l0.b_3) {
        try {
            database.stickersDao().setStickers(stickers)
            true
        } catch (e: Exception) {
            Log.d("ApiRepository", e.toString())
            false
        }
    }

    suspend fun setPacks(packs: List<PackApi>) = withContext(l0.b_3) {
        try {
            database.packsDao().setPacks(packs)
            true
        } catch (e: Exception) {
            Log.d("ApiRepository", e.toString())
            false
        }
    }

    suspend fun setSticker(sticker: StickerApi?) = withContext(l0.b_3) {
        try {
            database.stickersDao().setSticker(sticker)
            true
        } catch (e: Exception) {
            Log.d("ApiRepository", e.toString())
            false
        }
    }

    fun getCategoryPacks() = database.categoryDAO().getCategoryPacks().toLiveData(config = config)

    /**
     * On failure this returns a response with success false and an empty ProfileModel, never null.
     */
    suspend fun getUserProfile(id: String): ApiListResponse<ProfileModel> = withContext(l0.b_3) {
        try {
            StickerApiClient.getApiService().getUserProfile(id)
        } catch (exception: Exception) {
            Log.d(javaClass.simpleName, exception.toString())
            ApiListResponse(false, "", 0, ProfileModel())
        }
    }

    /**
     * Only the network call is inside the try. With no profile the result is false without any
     * request.
     */
    suspend fun setUserProfile(model: ProfileModel) = withContext(l0.b_3) {
        getProfile()?.let { profile ->
            try {
                val fetch = StickerApiClient.getApiService().setProfile(profile, model)
                fetch.success ?: false
            } catch (exception: Exception) {
                Log.e("ApiRepository", "setUserProfile throws $exception")
                false
            }
        } ?: false
    }

    /**
     * On failure this returns a response with success false and an empty Sticker.
     */
    suspend fun getStickersByPackId(packId: String): ApiListResponse<Sticker> = withContext(l0.b_3) {
        try {
            StickerApiClient.getApiService().getStickersByPackId(packId)
        } catch (exception: Exception) {
            Log.d("ApiRepository", exception.toString())
            ApiListResponse(false, "", 0, Sticker())
        }
    }

    suspend fun recordPackDownload(packId: String) = withContext(l0.b_3) {
        try {
            val response = StickerApiClient.getApiService().recordPackDownload(packId)
            response.success ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            false
        }
    }

    /**
     * Unlike the methods above, this and the two below have no withContext, so they run on the
     * caller's context.
     */
    suspend fun getUserPacksById(userId: String): UserPacksModel {
        return try {
            StickerApiClient.getApiService().getPublicUserPacks(userId).body
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            UserPacksModel()
        }
    }

    suspend fun getUserPacks(userId: String): ApiListResponse<UserPacksModel> {
        return try {
            StickerApiClient.getApiService().getUserPacks(userId)
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            ApiListResponse(false, "", 0, UserPacksModel())
        }
    }

    suspend fun getInactiveUserPacks(userId: String): ApiResponse<String> {
        return try {
            StickerApiClient.getApiService().getInactiveUserPacks(userId)
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            ApiResponse()
        }
    }

}
