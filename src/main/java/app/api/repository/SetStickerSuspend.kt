/*
 * Sends one sticker with the current profile attached and returns true only when the server
 * reports success.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.StickerApi
import app.api.request.StickerModel
import kotlinx.coroutines.CoroutineScope

class SetStickerSuspend(private val sticker: StickerApi) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            // If no profile is available, the call stops here with false and sends no request.
            val profile = getProfile()
                ?: return false
            val stickerModel = StickerModel.createStickerModel(profile, sticker)
            val response = StickerApiClient.apiService
                .setSticker(stickerModel)
            // A null success flag and any exception both map to false.
            response.success ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
