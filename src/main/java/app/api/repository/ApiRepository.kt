/*
 * Wraps the sticker web service and the local Room catalog behind one singleton, so callers get
 * plain results instead of exceptions. Most calls switch to Dispatchers.IO and make one service
 * call. The direct service calls catch any exception, log it and return a failure value such as
 * false, null or a default response. Other work goes to helper classes whose invoke needs a
 * CoroutineScope, which the IO block passes either as receiver or as argument. updatePacks writes
 * the service's packs into the database, and getCategoryPacks reads that database back as a paged
 * LiveData list.
 */
package app.api.repository

import android.content.Context
import android.util.Log
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import api.categorypacks.CategoryPacksApiCrossRef
import app.api.request.ProfileModel
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.StickerApiClient
import app.analytics.TimeUtils
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.request.PackModel
import app.api.request.ProfileNameModel
import app.api.request.StickerModel
import app.api.request.UserPacksModel
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.util.StickyApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiRepository {

    /**
     * Paging setup: the first load asks for about 10 items, and later pages hold 5. A new page is
     * requested once the list is within 5 items of its loaded end. Int.MAX_VALUE as max size means
     * loaded pages are never dropped, and with placeholders off the list only holds loaded items.
     */
    private val config = PagedList.Config.Builder()
        .setPageSize(5).setEnablePlaceholders(false).setMaxSize(Int.MAX_VALUE).setInitialLoadSizeHint(10)
        .setPrefetchDistance(5).build()
    // Read through the running application each time (the helper files use all three).
    val db: ApiStickyDatabase get() = ApiStickyDatabase.getInstance(StickyApplication.instance)

    private const val LAST_REMOVED = "lastRemoved"

    val context: Context get() = StickyApplication.instance.applicationContext
    /**
     * The getter opens the private preferences file named "ApiRepository" anew on each access.
     */
    val sharedPref get() = context.getSharedPreferences("ApiRepository", Context.MODE_PRIVATE)


    /**
     * Fetches one pack's stickers and logs request, response, item-count and error analytics
     * around the call. Because invoke is an extension on CoroutineScope, it is called from inside
     * a scope, as with(StickersByPackFetch(id)) { invoke() }.
     */
    class StickersByPackFetch(private val packId: String) {
        suspend operator fun CoroutineScope.invoke(): ApiListResponse<Sticker> {
            try {
                AnalyticsEvents.logEvent(context, "api_sync_stickers_request", LogParam("type", "pack_stickers"), LogParam("id", packId))
                val startTime = TimeUtils.getTime()
                val response = StickerApiClient.getApiService().getStickersByPackId(packId)
                // Elapsed time between the two TimeUtils readings, sent as a string in the
                // response event.
                val timeTaken = (TimeUtils.getTime() - startTime).toString()
                return if (response.success) {
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_response", LogParam("type", "pack_stickers"), LogParam("time", timeTaken))
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_parsed", LogParam("items", response.body.stickers.size.toString()))
                    response

                } else {
                    // A response that arrived but reports failure is still returned to the caller;
                    // only the logged event differs.
                    AnalyticsEvents.logEvent(context, "api_sync_stickers_error", LogParam("error", response.message))
                    response
                }
            } catch (ex: java.lang.Exception) {
                Log.d(this.javaClass.simpleName, ex.toString())
                AnalyticsEvents.logEvent(context, "api_sync_stickers_error", LogParam("error", ex.toString()))
            }

            // Reached only when the call or its logging threw; it is a failed response with an
            // empty message, zero and a default Sticker.
            return ApiListResponse(false, "", 0, Sticker())
        }


    }

    /**
     * Same scope-extension pattern as StickersByPackFetch, but with no analytics; a thrown
     * exception turns into a failed response built around an empty ProfileModel.
     */
    class UserProfileFetch(private val authId: String) {
        suspend operator fun CoroutineScope.invoke(): ApiListResponse<ProfileModel> {
            try {
                return StickerApiClient.getApiService().getUserProfile(authId)
            } catch (ex: java.lang.Exception) {
                Log.d(this.javaClass.simpleName, ex.toString())
            }

            return ApiListResponse(false, "", 0, ProfileModel())
        }


    }


    /**
     * Returns false in three cases: when getProfile yields null, when the call throws, and when
     * the service reports a null success flag.
     */
    suspend fun deleteSticker(sticker: StickerApi) = withContext(Dispatchers.IO) {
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

    /**
     * This and the other set and remove wrappers run the helper's scope-extension invoke with the
     * IO block's scope as receiver.
     */
    suspend fun setPack(pack: PackApi) = withContext(Dispatchers.IO) {
        with(SetPackSuspend(pack)) { invoke() }
    }

    suspend fun removePacks(lastUpdate: Long) = withContext(Dispatchers.IO) {
        with(RemovePacksSuspend(lastUpdate)) { invoke() }
    }

    suspend fun updateCategories(modified: Long) = withContext(Dispatchers.IO) {
        this.updateCategories(modified)
    }

    suspend fun setUserProfileName(uid: String, profileName: ProfileNameModel) = withContext(Dispatchers.IO) {
        with(SetUserProfileNameSuspend(uid, profileName)) { invoke() }
    }

    /**
     * Fills the empty catalog from the full lists; returns how many packs went in.
     */
    suspend fun initDatabase(): Int {
        return withContext(Dispatchers.IO) {
            // Unlike the set wrappers, this helper gets the IO scope as an explicit argument to
            // invoke.
            InitDatabaseCoroutine()(this)
        }
    }

    suspend fun updatePacks(lastUpdated: Long): Boolean = withContext(Dispatchers.IO) {
        try {
            // A timestamp of zero or less counts as success without contacting the service or
            // touching the database.
            if (lastUpdated <= 0L) return@withContext true
            AnalyticsEvents.logEvent(
                context,
                "api_sync_packs_request",
                *arrayOf(
                    LogParam(
                        name = "timestamp",
                        value = lastUpdated.toString()
                    )
                )
            )
            var timeStart = TimeUtils.getTime()
            val response = StickerApiClient.getApiService().getPacksUpdated(lastUpdated.toString())
            val packs = response.body
            var timeTaken = TimeUtils.getTime() - timeStart
            AnalyticsEvents.logEvent(
                context,
                "api_sync_packs_response",
                *arrayOf(
                    LogParam(
                        name = "time",
                        value = timeTaken.toString()
                    )
                )
            )
            AnalyticsEvents.logEvent(
                context,
                "api_sync_packs_parsed",
                *arrayOf(
                    LogParam(
                        name = "items",
                        value = packs.size.toString()
                    )
                )
            )
            // Each returned pack is either stored or removed, depending on its flags.
            packs.forEach { pack ->
                // A failing pack is logged and skipped; the sync goes on with the next one
                try {
                    // Kept only when active, not trashed and not marked for revalidation. For
                    // example, a kept pack listing categories [a, b] gets one pack row plus two
                    // cross-ref rows. Any other flag combination deletes the pack row and its
                    // cross-refs.
                    if (pack.active && pack.trashed.not() && pack.revalidate.not()) {
                        db.packDAO().insert(pack)
                        pack.categories.forEach { cat ->
                            db.packDAO().insert(
                                CategoryPacksApiCrossRef(
                                    categoryId = cat,
                                    packId = pack.packId
                                )
                            )
                        }
                    } else {
                        db.packDAO().delete(pack)
                        db.packDAO().deletePackRef(pack.packId)
                    }
                } catch (e: Exception) {
                    Log.d(javaClass.simpleName, e.toString())
                }
            }
            // The service's success flag is returned even if some packs failed to be written in
            // the loop.
            response.success
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            AnalyticsEvents.logEvent(
                context,
                "api_sync_packs_error",
                *arrayOf(
                    LogParam(
                        name = "error",
                        value = e.toString()
                    )
                )
            )
            // Reached on a failed request or on an error before the loop, after an error analytics
            // event is logged.
            false
        }
    }

    suspend fun updatePackStatus(pack: PackApi) = withContext(Dispatchers.IO) {
        this.updatePackStatus(pack)
    }

    suspend fun getPack(packId: String) = withContext(Dispatchers.IO) {
         try {
            val response = StickerApiClient.getApiService().getPack(packId)
            // Returns the response body. If the call throws, getPack returns null, so callers must
            // handle null.
            response.body
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, e.toString())
            null
        }
    }

    suspend fun deletePack(pack: PackApi) = withContext(Dispatchers.IO) {
        try {
            // No local profile means the delete is never sent, and the result is false.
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

    suspend fun setStickers(stickers: List<StickerApi>) = withContext(Dispatchers.IO) {
        with(SetStickersSuspend(stickers)) { invoke() }
    }

    suspend fun setPacks(packs: List<PackApi>) = withContext(Dispatchers.IO) {
        with(SetPacksSuspend(packs)) { invoke() }
    }

    suspend fun setSticker(sticker: StickerApi) = withContext(Dispatchers.IO) {
        with(SetStickerSuspend(sticker)) { invoke() }
    }

    /**
     * Builds LiveData of paged category-pack rows from the DAO's data source with the config
     * above; it reads only the local database, not the service.
     */
    fun getCategoryPacks() = LivePagedListBuilder(db.categoryDAO().getCategoryPacks(), config).build()

    suspend fun getUserProfile(id: String): ApiListResponse<ProfileModel> = withContext(Dispatchers.IO) {
        try {
            StickerApiClient.getApiService().getUserProfile(id)
        } catch (exception: Exception) {
            Log.d(javaClass.simpleName, exception.toString())
            ApiListResponse(false, "", 0, ProfileModel())
        }
    }

    suspend fun setUserProfile(model: ProfileModel) = withContext(Dispatchers.IO) {
        // A profile must exist locally, but what gets sent is the given model, not that profile.
        getProfile()?.let { profile ->
            try {
                val fetch = StickerApiClient.getApiService().setProfile(model)
                fetch.success ?: false
            } catch (exception: Exception) {
                Log.e("ApiRepository", "setUserProfile throws $exception")
                false
            }
        } ?: false
    }

    suspend fun getStickersByPackId(packId: String): ApiListResponse<Sticker> = withContext(Dispatchers.IO) {
        try {
            StickerApiClient.getApiService().getStickersByPackId(packId)
        } catch (exception: Exception) {
            Log.d("ApiRepository", exception.toString())
            ApiListResponse(false, "", 0, Sticker())
        }
    }

    suspend fun recordPackDownload(packId: String) = withContext(Dispatchers.IO) {
        // The IO scope is passed as an argument, as in initDatabase.
        RecordPackDownloadCoroutine(packId)(this)
    }

    /**
     * Unlike the calls above, this and the two functions below do not switch to Dispatchers.IO
     * themselves. On failure, this returns an empty UserPacksModel rather than a response wrapper.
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
            // On failure, returns a default-built ApiResponse rather than rethrowing.
            ApiResponse()
        }
    }

}
