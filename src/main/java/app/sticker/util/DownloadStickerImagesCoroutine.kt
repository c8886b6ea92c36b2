/*
 * Downloads each sticker's image into rootPath as uid plus .webp and re-encodes the decoded bitmap
 * through BitmapUtility.getStickerByteArray. Stickers whose file already exists are skipped, so a
 * repeated run fetches only the missing ones or those that failed before.
 */
package app.sticker.util

import android.graphics.BitmapFactory
import android.util.Log
import app.api.model.StickerApi
import app.util.image.BitmapUtility
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope

internal class DownloadStickerImagesCoroutine(
    private val rootPath: File,
    private val stickers: List<StickerApi>
) {
    /**
     * Returns one Unit per input sticker, so the list carries only a count and no data.
     */
    suspend fun CoroutineScope.invoke(): List<Unit> {
        rootPath.mkdir()
        return stickers.map {
            val file = File(rootPath, it.uid + ".webp")
            if (!file.exists()) {
                try {
                    file.apply {
                        if (!exists()) {
                            createNewFile()
                            val url = URL(it.fileURL)
                            // The image is decoded before the output stream opens, so an
                            // unreadable image throws while the new file is still empty.
                            val bitmap = url.openStream().use { input -> BitmapFactory.decodeStream(input) }
                            FileOutputStream(this).use { output ->
                                output.write(BitmapUtility.getStickerByteArray(bitmap))
                            }
                            // Frees the bitmap's pixel memory once its bytes are written.
                            bitmap.recycle()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // A failure affects only this sticker; the map continues with the remaining
                    // ones. Its unfinished file goes, so a later run downloads it again.
                    file.delete()
                    Log.e(this::class.java.simpleName, e.toString())
                }
            }
        }
    }
}
