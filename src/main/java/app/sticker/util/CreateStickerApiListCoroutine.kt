/*
 * Maps API stickers to Sticker entries named uid plus .webp, matching the file names
 * DownloadStickerImagesCoroutine writes.
 */
package app.sticker.util

import app.api.model.StickerApi

internal class CreateStickerApiListCoroutine(
    private val list: List<StickerApi>
) {
    /**
     * With 45 inputs the result holds 30 entries; with 12 inputs it holds all 12.
     */
    suspend fun invoke(): List<Sticker> {
        val stickers = mutableListOf<Sticker>()
        // Only the first 30 stickers are taken
        list.subList(0, if (list.size <= 30) list.size else 30).map { api ->
            stickers.add(
                Sticker(api.uid + ".webp", emptyList())
            )
        }

        return stickers
    }
}
