/*
 * Sends a pack's status to the API, in a model built from the current profile and the pack, and
 * returns whether the call succeeded.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.request.PackModel
import kotlinx.coroutines.CoroutineScope

/**
 * Updates the status of a pack using its ID
 */
internal suspend fun CoroutineScope.updatePackStatus(pack: PackApi): Boolean {
    try {
        // Without a profile, no request is made and the result is false.
        val profile = getProfile() ?: return false

        val packModel = PackModel.createPackModel(profile, pack)
        val service = StickerApiClient.getApiService()
        val response = service.updatePackStatus(pack.packId, packModel)
        // A null success flag, like any exception below, counts as failure.
        return response.success ?: false
    } catch (e: Exception) {
        Log.d(javaClass.simpleName, "" + e)
        return false
    }
}
