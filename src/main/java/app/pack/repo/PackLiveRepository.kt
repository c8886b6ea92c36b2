/*
 * Wraps UserPackApiDao so callers can insert, update and delete PackApi rows from coroutines and
 * observe packs joined with their stickers.
 */
package app.pack.repo

import androidx.lifecycle.LiveData
import app.api.model.PackApi
import app.data.pack.dao.UserPackApiDao
import app.sticker.userpack.UserPackApiModel

class PackLiveRepository(val packDAO: UserPackApiDao) {

    suspend fun delete(pack: PackApi) {
        packDAO.delete(pack)
    }

    suspend fun insert(pack: PackApi) {
        packDAO.insert(pack)
    }

    suspend fun update(pack: PackApi) {
        packDAO.update(pack)
    }

    suspend fun delete(packId: String) {
        packDAO.delete(packId)
    }

    suspend fun insert(packs: List<PackApi>) {
        packDAO.insert(*packs.toTypedArray())
    }

    /**
     * Fetched once at construction, so every observer shares this same LiveData instance.
     */
    val userPacks : LiveData<List<UserPackApiModel>> = packDAO.getPacksWithStickers()

}
