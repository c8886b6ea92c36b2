/*
 * Keeps a local Room copy of the user's packs and stickers and mirrors each change to the server
 * through WorkManager. Each pack or sticker method first writes to its local repository. It then
 * serializes the item with Gson under the key "pack" or "sticker". Finally it enqueues a one-time
 * request through addWork, and WorkManager holds that request until a network connection is
 * available. The profile methods enqueue workers with no input data, and syncInfo exposes the
 * status of the queued work.
 */
package app.profile.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.workDataOf
import app.analytics.addWork
import app.analytics.getWorkersInfo
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.api.request.UserPacksModel
import app.pack.repo.PackLiveRepository
import app.pack.repo.StickerRepository
import app.sticker.userpack.UserPackApiModel
import com.dravevex.sticky.api.worker.DeletePackWorker
import com.dravevex.sticky.api.worker.DeleteStickerWorker
import com.dravevex.sticky.api.worker.InsertPackWorker
import com.dravevex.sticky.api.worker.InsertProfileWorker
import com.dravevex.sticky.api.worker.InsertStickerWorker
import com.dravevex.sticky.api.worker.UpdatePackStatusWorker
import com.dravevex.sticky.api.worker.UpdateProfileNameWorker
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserApiViewModel(application: Application) : AndroidViewModel(application) {
    private val packRepository: PackLiveRepository
    private val stickerRepository: StickerRepository

    /**
     * Assigned only inside the userPacks getter, so any read of this field before the getter has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var _userPacks: LiveData<List<UserPackApiModel>>

    /**
     * Each read reassigns the backing field from packRepository.userPacks, so callers always get
     * the LiveData the repository currently exposes.
     */
    val userPacks: LiveData<List<UserPackApiModel>>
        get() {
            _userPacks = packRepository.userPacks
            return _userPacks
        }

    /**
     * Both repositories share the single UserApiDatabase instance and differ only in the DAO they
     * wrap.
     */
    init {
        val database = UserApiDatabase.getInstance(application)
        packRepository = PackLiveRepository(database.userPackDAO())
        stickerRepository = StickerRepository(database.userStickerDAO())
    }

    /**
     * The local insert runs on Dispatchers.IO before the request is enqueued, so the pack is
     * stored locally even while offline and the upload waits for connectivity.
     */
    fun insertUserPack(pack: PackApi) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                packRepository.insert(pack)
                // The TypeToken gives Gson the declared PackApi type, and the resulting JSON
                // string becomes the worker's only input.
                val workData = workDataOf("pack" to Gson().toJson(pack, object : TypeToken<PackApi>() {}.type))
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val insertPackRq =
                    OneTimeWorkRequest.Builder(InsertPackWorker::class.java)
                        .setConstraints(constraints)
                        .setInputData(workData)
                        .build()
                addWork(insertPackRq)
            }
        }
    }

    /**
     * Follows the same path as insertUserPack: it calls packRepository.insert rather than update
     * and enqueues InsertPackWorker, so an edited pack is sent the same way as a new one.
     */
    fun updateUserPack(pack: PackApi) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                packRepository.insert(pack)
                val workData = workDataOf("pack" to Gson().toJson(pack, object : TypeToken<PackApi>() {}.type))
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val insertPackRq =
                    OneTimeWorkRequest.Builder(InsertPackWorker::class.java)
                        .setConstraints(constraints)
                        .setInputData(workData)
                        .build()
                addWork(insertPackRq)
            }
        }
    }

    /**
     * Has no withContext(Dispatchers.IO), so packRepository.update is called on viewModelScope's
     * main dispatcher, and the request goes to UpdatePackStatusWorker.
     */
    fun updatePackUserStatus(pack: PackApi) {
        viewModelScope.launch {
            packRepository.update(pack)
            val workData = workDataOf("pack" to Gson().toJson(pack, object : TypeToken<PackApi>() {}.type))
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val updatePackStatusRq =
                OneTimeWorkRequest.Builder(UpdatePackStatusWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(workData)
                    .build()
            addWork(updatePackStatusRq)
        }
    }

    fun deleteUserPack(userPack: UserPackApiModel) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The pack row is deleted first, then each of its stickers one at a time; with an
                // empty sticker list only the pack is removed.
                val pack = userPack.pack
                packRepository.delete(pack)
                // map is used only for its side effect, and its result list is discarded.
                userPack.stickers.map {
                    stickerRepository.delete(it)
                }
                // Only the pack is sent to DeletePackWorker, so the server receives no per-sticker
                // delete requests from this path.
                val workData = workDataOf("pack" to Gson().toJson(pack, object : TypeToken<PackApi>() {}.type))
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val requestDeletePack =
                    OneTimeWorkRequest.Builder(DeletePackWorker::class.java)
                        .setConstraints(constraints)
                        .setInputData(workData)
                        .build()
                addWork(requestDeletePack)
            }
        }

    }

    /**
     * Inserts locally and then queues the JSON under the key "sticker" for InsertStickerWorker.
     */
    fun insertUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.insert(sticker)
            val workData = workDataOf("sticker" to Gson().toJson(sticker, object : TypeToken<StickerApi>() {}.type))
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val insertStickerRq =
                OneTimeWorkRequest.Builder(InsertStickerWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(workData)
                    .build()
            addWork(insertStickerRq)
        }
    }

    /**
     * Updates locally with stickerRepository.update, but the server request still goes to
     * InsertStickerWorker, as in the insert path.
     */
    fun updateUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.update(sticker)
            val workData = workDataOf("sticker" to Gson().toJson(sticker, object : TypeToken<StickerApi>() {}.type))
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val insertStickerRq =
                OneTimeWorkRequest.Builder(InsertStickerWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(workData)
                    .build()
            addWork(insertStickerRq)
        }
    }

    /**
     * Removes the sticker locally and then queues DeleteStickerWorker with the same "sticker" JSON
     * shape.
     */
    fun deleteUserSticker(sticker: StickerApi) {
        viewModelScope.launch {
            stickerRepository.delete(sticker)
            val workData = workDataOf("sticker" to Gson().toJson(sticker, object : TypeToken<StickerApi>() {}.type))
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val deleteStickerRq =
                OneTimeWorkRequest.Builder(DeleteStickerWorker::class.java)
                    .setConstraints(constraints)
                    .setInputData(workData)
                    .build()
            addWork(deleteStickerRq)
        }
    }

    /**
     * Takes no arguments and sets no input data, so the worker must find the profile it uploads by
     * itself; the request is built on the calling thread.
     */
    fun setUserProfile() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val insertProfileRq =
            OneTimeWorkRequest.Builder(InsertProfileWorker::class.java)
                .setConstraints(constraints)
                .build()
        addWork(insertProfileRq)
    }

    /**
     * Like setUserProfile, this carries no input data and only adds the connectivity constraint.
     */
    fun updateProfileUsername() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val updateDisplayNameRq =
            OneTimeWorkRequest.Builder(UpdateProfileNameWorker::class.java)
                .setConstraints(constraints)
                .build()
        addWork(updateDisplayNameRq)
    }

    /**
     * Initialized once, when the view model is constructed, from getWorkersInfo.
     */
    val syncInfo: LiveData<List<WorkInfo>> = getWorkersInfo()

    /**
     * Suspends and queries ApiRepository directly, bypassing both the local database and
     * WorkManager, so it must be called from a coroutine and fails straight away if the request
     * fails.
     */
    suspend fun getUserPacksById(id: String): UserPacksModel = ApiRepository.getUserPacksById(id)
}
