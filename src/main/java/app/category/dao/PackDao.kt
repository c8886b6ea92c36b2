package app.category.dao

import api.categorypacks.CategoryPacksApiCrossRef
import app.api.model.PackApi

/**
 * The catalog's packs and their links to categories (tables packs and category_packs). Inserts
 * replace a stored row with the same key; the delete-by-id members block the calling thread.
 */
interface PackDao {

    suspend fun insert(vararg packs: PackApi)

    suspend fun insert(vararg categoryPacks: CategoryPacksApiCrossRef)

    suspend fun delete(pack: PackApi)

    /** Removes every link of one category. */
    fun deleteCategoryRef(categoryId: String)

    /** Removes every link of one pack. */
    fun deletePackRef(packId: String)

    fun deletePackById(packId: String)

    /** The newest updatedAt among the stored packs, or 0 when there are none. */
    fun getLastUpdateAt(): Long
}
