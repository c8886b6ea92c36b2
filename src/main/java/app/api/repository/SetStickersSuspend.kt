/*
 * Uploads a batch of stickers in a single request, wrapped with the current profile.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.StickerApi
import app.api.request.StickersModel
import kotlinx.coroutines.CoroutineScope

class SetStickersSuspend(private val stickers: List<StickerApi>) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            // If there is no profile, nothing is sent and the result is false.
            val profile = getProfile()
                ?: return false
            // The stickers argument here is still the constructor list, because the new local
            // shadows it only afterwards.
            val stickers = StickersModel.createStickersModel(profile, stickers)
            val response = StickerApiClient.apiService
                .setStickers(stickers)
            // A null success flag or any exception yields false.
            response.success ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
