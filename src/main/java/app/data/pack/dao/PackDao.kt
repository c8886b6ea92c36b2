package app.data.pack.dao

import app.pack.convert.OldPack
import app.sticker.userpack.UserPackModel

/**
 * Access to the packs table, where each pack is read as an OldPack together with its stickers.
 */
interface PackDao {

    /**
     * Deletes the given packs.
     *
     * @param userPacks    the packs to delete.
     */
    suspend fun delete(vararg userPacks: OldPack)

    /**
     * Fetches all packs with their stickers, most recently updated first.
     */
    suspend fun getPacksWithStickers(): List<UserPackModel>
}
