/*
 * Forwards StickerApi inserts, updates and deletes to UserStickerApiDao as suspend calls, so they
 * must run from a coroutine.
 */
package app.pack.repo

import app.api.model.StickerApi
import app.data.pack.dao.UserStickerApiDao

class StickerRepository(val stickerDAO: UserStickerApiDao) {

    suspend fun delete(sticker: StickerApi) {
        stickerDAO.delete(sticker)
    }

    suspend fun insert(sticker: StickerApi) {
        stickerDAO.insert(sticker)
    }

    suspend fun update(sticker: StickerApi) {
        stickerDAO.update(sticker)
    }

    /**
     * Deletes by the given pack uid rather than by a sticker object, passing the string straight
     * to the DAO.
     */
    suspend fun delete(packUid: String) {
        stickerDAO.delete(packUid)
    }

    suspend fun insert(stickers: List<StickerApi>) {
        stickerDAO.insert(*stickers.toTypedArray())
    }

}
