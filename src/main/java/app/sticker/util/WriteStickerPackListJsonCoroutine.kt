/*
 * Writes the given pack as JSON, wrapped in a one-element StickerPackInfo, to
 * stickers_asset/contents.json under filesDir, replacing any earlier contents.
 */
package app.sticker.util

import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileOutputStream

internal class WriteStickerPackListJsonCoroutine(
    private val filesDir: File,
    private val pack: StickerPack,
) {
    suspend fun invoke() {
        val dir = File(filesDir, "stickers_asset").apply { mkdir() }
        val file = File(dir, "contents.json")

        val stickerPackInfo = StickerPackInfo(listOf(pack))
        // Fields without Gson's @Expose annotation are left out of the JSON.
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()

        val json = gson.toJson(stickerPackInfo, StickerPackListTypeToken().type)

        FileOutputStream(file).use {
            it.write(json.toByteArray())
        }
    }
}
