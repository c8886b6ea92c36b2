/*
 * Reports one pack download to the sticker API, tagged with the current profile's id, region,
 * language and the fixed platform name. It returns the server's success flag, and false when there
 * is no profile, when the flag is null or when any step throws.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.analytics.getProfile
import app.api.download.DownloadModel
import kotlinx.coroutines.CoroutineScope

internal class RecordPackDownloadCoroutine(private val packId: String) {

    // Errors are logged under the class name of the scope the work runs in
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return try {
            val profileInfo = getProfile() ?: return false

            val profileId = profileInfo.authId
            // A missing region or language is sent as an empty string, not left out.
            val countryCode = profileInfo.region ?: ""
            val language = profileInfo.lang ?: ""
            val platform = "whatsapp"

            val downloadModel = DownloadModel(profileId, countryCode, language, platform)

            val downloadResponse = StickerApiClient.getApiService().recordPackDownload(packId, downloadModel)

            downloadResponse.success ?: false
        } catch (ex: Exception) {
            Log.d(scope::class.java.simpleName, ex.toString())
            false
        }
    }

}
