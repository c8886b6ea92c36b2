package app.sticker.util

import android.graphics.BitmapFactory
import android.util.Log
import app.api.model.PackApi
import app.util.image.BitmapUtility
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope

internal class DownloadPackImageCoroutine(
    private val rootPath: File,
    private val pack: PackApi
) {
    /**
     * Writes the cover to rootPath as packId plus ".png".
     */
    suspend fun CoroutineScope.invoke() {
        rootPath.mkdir()
        val file = File(rootPath, pack.packId + ".png")
        // An existing file counts as already downloaded, so the cover is fetched only when that
        // file is absent.
        if (!file.exists()) {
            try {
                file.createNewFile()
                val url = URL(pack.coverFileURL)
                val bitmap = url.openStream().use { BitmapFactory.decodeStream(it) }
                FileOutputStream(file).use {
                    it.write(BitmapUtility.getPackByteArray(bitmap))
                }
                bitmap.recycle()
            } catch (e: java.lang.Exception) {
                // Any exception, such as a bad URL or an undecodable image, is logged and not
                // rethrown. The unfinished file goes, so a later run downloads the cover again.
                file.delete()
                Log.e(this::class.java.simpleName, e.toString())
            }
        }
    }
}
