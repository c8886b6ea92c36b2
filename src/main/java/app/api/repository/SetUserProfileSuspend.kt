/*
 * Sends a whole profile model to the API and returns its success flag. Exceptions are logged and
 * turned into false.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.api.request.ProfileModel
import kotlinx.coroutines.CoroutineScope

class SetUserProfileSuspend(private val profile: ProfileModel) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            StickerApiClient.apiService
                .setProfile(profile)
                .success
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
