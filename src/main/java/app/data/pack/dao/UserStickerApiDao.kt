package app.data.pack.dao

import app.api.model.StickerApi

/**
 * Each method suspends; the implementation receives the continuation as its last argument and
 * returns Object.
 */
interface UserStickerApiDao {

    suspend fun insert(vararg stickers: StickerApi)

    suspend fun delete(sticker: StickerApi)

    suspend fun delete(packUid: String)

    suspend fun update(vararg stickers: StickerApi)
}
