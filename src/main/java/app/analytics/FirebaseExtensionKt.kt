/*
 * Uploads pack covers, sticker images and profile pictures to Firebase Storage on the IO
 * dispatcher. Each upload chooses a reference: either a new random .webp name in a folder, or the
 * object named by a URL already stored. It then awaits the upload and the download URL, which is
 * written back into the model or returned. Failures are logged and reported as false or null
 * instead of thrown.
 */
package app.analytics

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import app.analytics.StickerFiles.getPackCoverFileUri
import app.analytics.StickerFiles.getStickerFileUri
import app.api.model.PackApi
import app.api.model.StickerApi
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import java.io.File
import java.util.UUID

val storage: FirebaseStorage = FirebaseStorage.getInstance()

val usersStorageRef: StorageReference = storage.getReference("users")

val usersStickersStorageRef: StorageReference = storage.getReference("userStickers")

suspend fun insertPackCoverFileOnStorage(
    pack: PackApi
): Boolean = withContext(Dispatchers.IO) {
    try {
        // Reuse the existing object name when the pack already has a cover uploaded
        val imageRef = if (pack.coverFileURL.isBlank()) usersStickersStorageRef.child("${UUID.randomUUID()}.webp") else {
            // The segment comes back decoded, so userStickers%2Fabc.webp yields
            // userStickers/abc.webp. That path is resolved from the bucket root rather than the
            // folder, so the full path is kept.
            Uri.parse(pack.coverFileURL).lastPathSegment?.let { storage.reference.child(it) }
                ?: usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
        }
        imageRef.putFile(getPackCoverFileUri(pack)).await()

        // The URL is written back only after both the upload and the URL fetch succeed, so on
        // failure the pack keeps its old value.
        pack.coverFileURL = imageRef.downloadUrl.await().toString()

        return@withContext true
    } catch (e: Exception) {
        Log.d(this.javaClass.simpleName, e.toString())
        return@withContext false
    }
}

suspend fun insertStickerFileOnStorage(
    sticker: StickerApi
): Boolean = withContext(Dispatchers.IO) {
    try {
        // Reuse the existing object name when the sticker already has a file uploaded
        val imageRef = if (sticker.fileURL.isBlank()) usersStickersStorageRef.child("${UUID.randomUUID()}.webp") else {
            Uri.parse(sticker.fileURL).lastPathSegment?.let { storage.reference.child(it) }
                ?: usersStickersStorageRef.child("${UUID.randomUUID()}.webp")
        }
        imageRef.putFile(getStickerFileUri(sticker)).await()

        sticker.fileURL = imageRef.downloadUrl.await().toString()

        return@withContext true
    } catch (e: Exception) {
        Log.d(this.javaClass.simpleName, e.toString())
        return@withContext false
    }
}

suspend fun Context.insertUserProfileImage(
    file: File,
    currentPicture: String? = null
): String? = withContext(Dispatchers.IO) {
    try {
        if (!file.exists()) return@withContext null
        // Reuse the existing object name when a profile picture is already set
        val imageRef = if (currentPicture.isNullOrBlank()) usersStorageRef.child("${UUID.randomUUID()}.webp") else {
            Uri.parse(currentPicture).lastPathSegment?.let { storage.reference.child(it) }
                ?: usersStorageRef.child("${UUID.randomUUID()}.webp")
        }
        // getUriForFile needs this authority declared for a FileProvider in the manifest;
        // otherwise it throws, the catch handles it and the function returns null.
        imageRef.putFile(
            FileProvider.getUriForFile(
                this@insertUserProfileImage,
                "com.dravevex.sticky.stickerfileprovider",
                file
            )
        ).await()

        // Unlike the two upload functions above, nothing is mutated here; the caller must store
        // this URL.
        return@withContext imageRef.downloadUrl.await().toString()
    } catch (e: Exception) {
        Log.d(this.javaClass.simpleName, e.toString())
        return@withContext null
    }
}
