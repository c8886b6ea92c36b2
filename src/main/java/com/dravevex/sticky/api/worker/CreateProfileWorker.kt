/*
 * Links a profile on this device to the signed-in user, running as a background job. If the user
 * or its token is missing, the job asks to be retried. An existing profile only gets its auth id
 * and token refreshed and saved again. Otherwise a new profile is built from the local username
 * and the default region and language, then saved. If a local picture file exists, it is stored
 * and the returned path is saved as the profile picture.
 */
package com.dravevex.sticky.api.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.CurrencyUtils
import app.analytics.getFirebaseUser
import app.analytics.getFirebaseUserToken
import app.analytics.getProfile
import app.analytics.getProfilePicture
import app.analytics.insertUserProfileImage
import app.analytics.getLocalProfileImage
import app.analytics.getLocalProfileUsername
import app.analytics.setProfile
import app.analytics.setProfilePicture
import app.api.request.ProfileModel

class CreateProfileWorker(context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val user = getFirebaseUser() ?: return Result.retry()
        val token = getFirebaseUserToken(user) ?: return Result.retry()

        // Check if the profile already exists
        val profileModel = getProfile()
        if (profileModel != null) {
            profileModel.authId = user.uid
            profileModel.tokenId = token

            setProfile(profileModel)
            // Returning here means the picture step below runs only for a new profile.
            return Result.success()
        }

        val profile = ProfileModel().apply {
            authId = user.uid
            tokenId = token
            name = getLocalProfileUsername()

            region = CurrencyUtils.getDefaultCountry()
            lang = CurrencyUtils.getDefaultLanguage()

            version = "0.1.1"
            loginCount = 1
        }

        setProfile(profile)

        val pictureFile = getLocalProfileImage()
        if (pictureFile != null && pictureFile.exists()) {
            val profileImageName = getProfilePicture()
            val path = applicationContext.insertUserProfileImage(pictureFile, profileImageName)

            setProfilePicture(path)

        }
        return Result.success()
    }
}
