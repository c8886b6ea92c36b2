/*
 * Uploads a list of packs in one request, bundled with the current profile, and returns the
 * server's success flag.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.request.PacksModel
import kotlinx.coroutines.CoroutineScope

class SetPacksSuspend(private val packs: List<PackApi>) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            // If there is no profile, no request is made and the result is false.
            val profile = getProfile()
                ?: return false
            // The packs on the right is still the constructor list, because the new local name
            // only shadows it from the next line on.
            val packs = PacksModel.createPacksModel(profile, packs)
            val response = StickerApiClient.apiService
                .setPacks(packs)
            // A null success flag or any thrown exception both end as false.
            response.success ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
