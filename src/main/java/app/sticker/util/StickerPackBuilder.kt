package app.sticker.util

import app.api.model.PackApi
import app.api.model.StickerApi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the WhatsApp side of a pack: the StickerPack with its tray image, contents.json, and the
 * sticker image files. The *Coroutine classes beside it are the bodies.
 */
object StickerPackBuilder {

	/**
	 * Downloads the tray image into rootPath (packId plus ".png") and describes the first 30
	 * stickers, named uid plus ".webp".
	 */
	suspend fun createStickerPack(pack: PackApi, stickers: List<StickerApi>, rootPath: File): StickerPack =
		withContext(Dispatchers.IO) {
			with(DownloadPackImageCoroutine(rootPath, pack)) { invoke() }
			StickerPack(
				identifier = pack.packId,
				name = pack.name.orEmpty(),
				publisher = pack.userName.orEmpty(),
				trayImageFile = pack.packId + ".png",
				imageDataVersion = pack.updatedAt.toString(),
				stickers = CreateStickerApiListCoroutine(stickers).invoke()
			)
		}

	/**
	 * Writes filesDir/stickers_asset/contents.json listing this one pack.
	 */
	suspend fun createStickerPackListJson(pack: StickerPack, filesDir: File) =
		withContext(Dispatchers.IO) { WriteStickerPackListJsonCoroutine(filesDir, pack).invoke() }

	/**
	 * Downloads each sticker's image into rootPath as uid plus ".webp".
	 */
	suspend fun getStickerApiImageFile(rootPath: File, stickers: List<StickerApi>): List<Unit> =
		withContext(Dispatchers.IO) { with(DownloadStickerImagesCoroutine(rootPath, stickers)) { invoke() } }
}
