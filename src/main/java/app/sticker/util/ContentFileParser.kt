package app.sticker.util

import com.google.gson.GsonBuilder
import java.io.InputStream

object ContentFileParser {

	/**
	 * Reads contents.json as WriteStickerPackListJsonCoroutine writes it. An empty file holds no
	 * packs; the top-level store links are copied into each pack.
	 */
	fun parseStickerPacks(contentsInputStream: InputStream): List<StickerPack> {
		val info: StickerPackInfo? = contentsInputStream.reader().use {
			GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(it, StickerPackListTypeToken().type)
		}
		return info?.sticker_packs.orEmpty().onEach {
			it.androidPlayStoreLink = info!!.android_play_store_link
			it.iosAppStoreLink = info.ios_app_store_link
		}
	}
}
