/*
 * Wraps PackDao to delete a batch of OldPack rows in one call and to load the user's packs with
 * their stickers.
 */
package app.pack.repo

import app.data.pack.dao.PackDao
import app.pack.convert.OldPack
import app.sticker.userpack.UserPackModel

class PackRepository(val packDAO: PackDao) {

    suspend fun delete(packs: List<OldPack>) {
        packDAO.delete(*packs.toTypedArray())
    }

    suspend fun getUserPacks(): List<UserPackModel> {
        return packDAO.getPacksWithStickers()
    }

}
