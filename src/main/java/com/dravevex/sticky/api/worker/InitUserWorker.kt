/*
 * Sets up the user on the server and moves packs from the old local database into the API
 * database. doWork needs a profile and uploads a local profile image only when the profile has
 * none. It then sends the profile, and only after the server accepts it are old packs converted
 * and handed to insertUserPacks. That method writes packs and stickers into the new database and
 * enqueues one network-constrained upload job per pack and per sticker, each carrying its item as
 * Gson JSON. Finally it clears every table of the old database.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import app.analytics.addWork
import app.analytics.getLocalProfileImage
import app.analytics.getProfile
import app.analytics.insertUserProfileImage
import app.analytics.setProfilePicture
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.pack.repo.PackLiveRepository
import app.pack.repo.PackRepository
import app.pack.repo.StickerRepository
import app.sticker.userpack.UserPackApiModel
import app.sticker.userpack.UserPackModel
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.dravevex.sticky.profile.database.room.UserDatabase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitUserWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    private val oldDB = UserDatabase.getInstance(context)

    private val oldPackRepository = PackRepository(oldDB.userPackDAO())

    private val db = UserApiDatabase.getInstance(context)

    private val packRepository = PackLiveRepository(db.userPackDAO())

    private val stickerRepository = StickerRepository(db.userStickerDAO())


    override suspend fun doWork(): Result {
        val profile = getProfile(true)
        if (profile == null) {
            return Result.failure()
        } else {

            // Upload the locally stored profile image when the profile has none yet
            val file = getLocalProfileImage()
            // A null or blank profileImage counts as none.
            if (file != null && file.exists() && profile.profileImage.isNullOrBlank()) {
                // The stored path is also written back onto profile, so the setUserProfile call
                // below sends it.
                val path = applicationContext.insertUserProfileImage(file)
                setProfilePicture(path)
                profile.profileImage = path
            }

            val isSuccess = ApiRepository.setUserProfile(profile)
            if (!isSuccess) {
                // Retrying before any old pack is read means packs are migrated only after the
                // profile upload succeeds.
                return Result.retry()
            } else {
                val userPacks = oldPackRepository.getUserPacks()
                // With no old packs there is nothing to migrate, so the job still succeeds.
                if (userPacks.isEmpty()) {
                    return Result.success()
                } else {
                    insertUserPacks(UserPackModel.convertOldUserPacks(userPacks, profile))
                    return Result.success()
                }
            }
        }
    }

    // Moves the old packs into the API database and schedules their upload
    private suspend fun insertUserPacks(userPacks: List<UserPackApiModel>) =
        withContext(Dispatchers.IO) {
            // Flattening every model into one pack list and one combined sticker list gives each
            // repository a single batch insert.
            val packs = ArrayList<PackApi>()
            val stickers = ArrayList<StickerApi>()

            userPacks.forEach {
                packs.add(it.pack)
                stickers.addAll(it.stickers)
            }

            packRepository.insert(packs)
            stickerRepository.insert(stickers)


            packs.forEach {
                // Each request carries exactly one pack, serialized as JSON under the key "pack".
                val json = Gson().toJson(it, PackTypeToken().getType())
                val data =
                    Data.Builder().putString("pack", json).build()

                // CONNECTED makes WorkManager hold each upload until some network is available.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val insertPack = OneTimeWorkRequestBuilder<InsertPackWorker>()
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build()

                addWork(insertPack)
            }

            stickers.forEach {
                val json = Gson().toJson(it, StickerTypeToken().getType())
                val data =
                    Data.Builder().putString("sticker", json).build()

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val insertSticker = OneTimeWorkRequestBuilder<InsertStickerWorker>()
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build()

                addWork(insertSticker)
            }

            // The old tables are cleared only after the new inserts and all enqueue calls have
            // returned, so if anything earlier throws, the old data stays in place.
            oldDB.clearAllTables()
        }
}
