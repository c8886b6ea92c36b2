package app.data.pack.dao

import androidx.lifecycle.LiveData
import app.api.model.PackApi
import app.sticker.userpack.UserPackApiModel

/**
 * Unlike the other methods, getPacksWithStickers returns LiveData and does not suspend, so
 * callers observe it instead of suspending.
 */
interface UserPackApiDao {

    /**
     * Inserts the given packs.
     *
     * @param packsApi     the packs to insert.
     */
    suspend fun insert(vararg packsApi: PackApi)

    /**
     * Deletes the given pack.
     *
     * @param userPackApi  the pack to delete.
     */
    suspend fun delete(userPackApi: PackApi)

    /**
     * Overload that takes the pack's packId instead of a PackApi.
     */
    suspend fun delete(packId: String)

    suspend fun update(vararg packsApi: PackApi)

    /**
     * Observes all packs with their stickers.
     */
    fun getPacksWithStickers(): LiveData<List<UserPackApiModel>>

}
