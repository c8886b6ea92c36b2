/*
 * Uploads one pack with the current profile attached and reports whether the server accepted it.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.request.PackModel
import kotlinx.coroutines.CoroutineScope

class SetPackSuspend(private val pack: PackApi) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            // Without a profile, nothing is sent and the result is false.
            val profile = getProfile()
                ?: return false
            val packModel = PackModel.createPackModel(profile, pack)
            val response = StickerApiClient.apiService
                .setPack(packModel)
            // A null success flag counts as failure, and any exception is logged and also gives
            // false.
            response.success ?: false
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
