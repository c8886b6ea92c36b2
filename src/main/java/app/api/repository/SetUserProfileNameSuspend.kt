/*
 * Sets the profile name for the given auth id through the API and returns the server's success
 * flag. Any exception is logged first and then gives false.
 */
package app.api.repository

import android.util.Log
import app.analytics.StickerApiClient
import app.api.request.ProfileNameModel
import kotlinx.coroutines.CoroutineScope

class SetUserProfileNameSuspend(private val authId: String, private val profileName: ProfileNameModel) {

    suspend operator fun CoroutineScope.invoke(): Boolean {
        return try {
            StickerApiClient.apiService
                .setProfileName(authId, profileName)
                .success
        } catch (e: Exception) {
            Log.d(javaClass.simpleName, "$e")
            false
        }
    }
}
