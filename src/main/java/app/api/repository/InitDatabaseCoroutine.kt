/*
 * Fetches categories and then packs from the sticker API and stores them in the local database,
 * returning how many packs were inserted. Categories are saved first, then each pack that is
 * neither trashed nor flagged for revalidation is inserted with one cross-reference row per
 * category id it lists. A failed insert of a single pack or link is logged and skipped. A failure
 * while fetching or saving categories, or while fetching packs, ends the work and returns 0.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import api.categorypacks.CategoryPacksApiCrossRef
import kotlinx.coroutines.CoroutineScope

internal class InitDatabaseCoroutine {

    // Errors are logged under the class name of the scope the work runs in
    suspend operator fun invoke(scope: CoroutineScope): Int {
        return try {
            val apiCategories = StickerApiClient.getApiService().syncCategories()
            Log.d("PARSED CATEGORIES: ", apiCategories.size.toString())
            // All categories go into a single insert call through the spread array.
            ApiRepository.db.categoryDAO().insert(*apiCategories.toTypedArray())

            val apiPacks = StickerApiClient.getApiService().syncPacks()
            Log.d("PARSED PACKS: ", apiPacks.size.toString())

            var packInsertions = 0

            apiPacks.map { pack ->
                if (!pack.trashed && !pack.revalidate) {
                    try {
                        ApiRepository.db.packDAO().insert(pack)
                        // The counter rises only after the pack row is saved, so a pack whose
                        // category links fail still counts.
                        packInsertions++

                        pack.categories.map {
                            try {
                                ApiRepository.db.packDAO().insert(CategoryPacksApiCrossRef(it, packId = pack.packId))
                            } catch (ex: Exception) {
                                Log.d(scope::class.java.simpleName, ex.toString())
                            }
                        }

                        Log.d("PACKS INSERTED: ", packInsertions.toString())
                    } catch (ex: Exception) {
                        Log.d(scope::class.java.simpleName, ex.toString())
                    }
                }
            }

            Log.d("DATABASE INIT: ", "SUCCESS")
            // For example, 10 packs with 2 trashed and 1 failing insert give 7.
            packInsertions
        } catch (ex: Exception) {
            Log.d(scope::class.java.simpleName, ex.toString())

            Log.d("DATABASE INIT: ", "FAILURE")
            0
        }

    }

}
